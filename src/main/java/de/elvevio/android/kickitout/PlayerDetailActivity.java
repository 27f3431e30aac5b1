/*
 * Shows one player's details and wires up the actions that can be taken on that player, such as
 * listing, training, firing, buying and using inventory items. onCreate reads the mode, player id
 * and auction factor from the launching intent. update() loads the player and the inventory count
 * before calling super.update(), and updateUI() does nothing until both player and team are set.
 * updateUI() first sets each button's visibility from team ownership, inventory items and game
 * flags, then overrides some of them per mode. Server actions run through executeInBackground or a
 * progress dialog and usually end by calling update() again or finishing the activity.
 */
package de.elvevio.android.kickitout;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.elvevio.android.kickitout.dialog.OfferForPlayerDialog;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.TransferCsvWebservice;
import de.elvevio.android.storage.ISelectionStorage;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.KioDialog;
import de.elvevio.android.tools.NegotiationDialog;
import de.elvevio.android.tools.OnStringChangeListener;
import de.elvevio.android.transport.ConnectivityException;

public class PlayerDetailActivity extends BaseKickitoutActivity {
	private static final int MIN_Q_FOR_300PERCENT_TRANSFERLIST_OFFERS = 999;
	/**
	 * Read from the int extra "playerId"; used only when the intent carries no whole "player"
	 * object.
	 */
	private long playerId = 0;
	private Player player;
	private ISelectionStorage selectionStorage;
	private Handler handler = new Handler();

	/**
	 * Replaced in onCreate by the intent action, which must be the name of an enum constant.
	 */
	private PlayerDetailMode mode = PlayerDetailMode.PLM_VIEW;
	private static int seekBarValue;
	private double modFactor = 1;
	/**
	 * Number of "ICU" inventory entities, recounted on each update().
	 */
	private int icuBalance;

	/**
	 * Intent extra that defaults to 0; canBuy() requires it to be 0 or below.
	 */
	private int playerAuctionFactor = 0;

	/** Set by the hairdresser dialog: its listener and the chosen look, for the face change. */
	public OnStringChangeListener onStringFunction;
	public String onStringFunctionParameter;

	public enum PlayerDetailMode {
		PLM_VIEW, PLM_FOREIGN_PLAYER
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131493113);
		// The action is matched with valueOf, so any non-null action that is not an exact constant
		// name throws IllegalArgumentException.
		if (getIntent().getAction() != null)
			mode = PlayerDetailMode.valueOf(getIntent().getAction());
		// The intent must carry extras or this line throws; a missing "playerId" key yields 0.
		playerId = getIntent().getExtras().getInt("playerId");
		playerAuctionFactor = getIntent().getExtras().getInt("playerAuctionFactor", 0);
		selectionStorage = getSelectionStorage();
	}

	@Override
	protected void onNotificationMessage(Message m) {
		super.onNotificationMessage(m);
		// Only player refreshes and prolongations reload this screen; other events are left to the
		// base class.
		if (m.what == EventType.REFRESH_PLAYERS || m.what == EventType.PLAYER_PROLONGATION) {
			updateAsync();
		}
	}

	@Override
	protected void update() {
		// The return value is discarded; the call runs before the inventory lookups here and in
		// updateUI().
		CachedInventory.getInstance().getInventory();
		// A Player object passed in the intent takes precedence over the id lookup and is used as
		// it was sent.
		if (getIntent().getExtras().containsKey("player")) {
			player = (Player) getIntent().getExtras().get("player");
		} else {
			player = getPlayer(playerId);
		}

		// Without a player there is nothing to show, so the screen closes before super.update()
		// runs.
		if (player == null) {
			finish();
			return;
		}

		icuBalance = CachedInventory.getInstance().countInventoryEntityByType("ICU");

		super.update();
	}

	protected void updateUI() {
		// Until update() has set the player and the team is loaded, this returns without touching
		// any view.
		if (player == null || team == null) { return; }
		PlayerViewProvider playerView = new PlayerViewProvider(this, getTeam(), player, handler, true);
		playerView.fillView(root);
		findViewById(R.id.playerOnTransferlistButton).setOnClickListener(createAnimatedClickListener(() -> {
			// A positive current transfer fee means the player is already listed, so the same
			// button offers removal instead of listing.
			if (player.getCurrentTransferFee() > 0) {
				DialogTools.showRemovePlayerFromTransferListDialog(this, player);
			} else {
				putPlayerOnTransferlist();
			}
		}));

		View trainButton = findViewById(R.id.trainButton);

		if (isKng()) {
			trainButton.setVisibility(View.GONE);
		} else {
			trainButton.setOnClickListener(createAnimatedClickListener(() -> trainPlayer()));
		}
		findViewById(R.id.firePlayerButton).setOnClickListener(createAnimatedClickListener(() -> firePlayer()));

		View buyBtn = findViewById(R.id.buyButton);
		// This visibility is overridden further down: PLM_VIEW always hides the buy button, and
		// PLM_FOREIGN_PLAYER adds its own conditions.
		buyBtn.setVisibility(canBuy()?View.VISIBLE:View.GONE);
		buyBtn.setOnClickListener(createAnimatedClickListener(()->{
			OfferForPlayerDialog.show(this,player,0);
		}));

		View sellBtn = findViewById(R.id.playerNotForSaleButton);
		// The not-for-sale toggle is offered only for the user's own players who have no auction
		// factor, and never in KNG.
		sellBtn.setVisibility(player.getTeamId()==team.getId() && player.getAuctionFactor()==0 && !isKng()?View.VISIBLE:View.GONE);
		sellBtn.setOnClickListener(createAnimatedClickListener(this::playerNotForSale));

		View buyCrystalBallButton = findViewById(R.id.buyCrystalBallButton);
		// The plain crystal ball is looked up with an empty second argument, while the career
		// variant below uses "career".
		buyCrystalBallButton.setVisibility(CachedInventory.getInstance().findInventoryEntityByType("Crystal Ball","")!=null && player.canImprove()?View.VISIBLE:View.GONE);
		buyCrystalBallButton.setOnClickListener(createAnimatedClickListener(()->askIfReallyActivateCrystalBall(player)));

		View buyCareerCrystalBallButton = findViewById(R.id.buyCareerCrystalBallButton);
		buyCareerCrystalBallButton.setVisibility(CachedInventory.getInstance().findInventoryEntityByType("Crystal Ball","career")!=null && !player.resignsNextBirthday()?View.VISIBLE:View.GONE);
		buyCareerCrystalBallButton.setOnClickListener(createAnimatedClickListener(()->askIfReallyActivateCrystalBallCareer(player)));

		View buyProlongationBtn = findViewById(R.id.prolongatePlayerButton);
		// Outside KNG the button needs a "Prolongation" item, age at most 36 and a player who
		// resigns next birthday, so a resigning 36-year-old sees it and a 37-year-old does not. In
		// KNG it shows for players who do not resign and opens negotiations instead.
		if(!isKng())buyProlongationBtn.setVisibility(CachedInventory.getInstance().findInventoryEntityByType("Prolongation")!=null && player.getAge() <= 36 && player.resignsNextBirthday()?View.VISIBLE:View.GONE);
		else buyProlongationBtn.setVisibility(!player.resignsNextBirthday()?View.VISIBLE:View.GONE);

		if(!isKng()) buyProlongationBtn.setOnClickListener(createAnimatedClickListener(()->askIfReallyActivateProlongation()));
		else buyProlongationBtn.setOnClickListener(createAnimatedClickListener(()->showNegotiations()));

		View buyRenamePlayerButton = findViewById(R.id.buyRenamePlayerButton);
		buyRenamePlayerButton.setVisibility(player.getTeamId()==team.getId() && CachedInventory.getInstance().findInventoryEntityByType("Rename Player")!=null?View.VISIBLE:View.GONE);
		buyRenamePlayerButton.setOnClickListener(createAnimatedClickListener(new Runnable() {
			@Override
			public void run() {
				DialogTools.showRenamePlayerDialog(PlayerDetailActivity.this, player.getId(), new OnStringChangeListener() {

					@Override
					public void onChangeString(final String nameValue) {
						// Names shorter than five characters are dropped without any message; for
						// example, "Abcd" does nothing.
						if (nameValue != null && nameValue.length() >= 5 ) {
							// Runs off the UI thread: it spends the item with the new name, then
							// reloads the team and this screen.
							executeInBackground(()->{
								activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType("Rename Player"), player.getId(), true, nameValue);
								loadTeam();
								update();
							});
						}
					}
				});
			}
		}));

		View hairdresserButton = findViewById(R.id.hairdresserButton);
		hairdresserButton.setVisibility(player.getTeamId()==team.getId() && CachedInventory.getInstance().findInventoryEntityByType("Hairdresser") != null ? View.VISIBLE : View.GONE);
		hairdresserButton.setOnClickListener(createAnimatedClickListener(()->{
			DialogTools.showPlayerHairdresserDialog(this,player.getId(), text -> {
				// Only digits-only text is passed on; any other choice, or null, is ignored.
				if(text==null||!TextUtils.isDigitsOnly(text))return;
				executeInBackground(()->{
					// A positive result evicts the cached face bitmap for this id, so the old look
					// is not reused.
					if(activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType("Hairdresser"),player.getId(),true,text)>0) FaceBitmapProducer.removeFromCache((int) player.getId());
				});
			});
		}));

		// All four boost buttons start hidden, and only PLM_VIEW hands them to addBoostOption.
		vanishView(R.id.simTrainButton);
		vanishView(R.id.girlfriendTrainButton);
		vanishView(R.id.silverTrainButton);
		vanishView(R.id.enlightenmentTrainButton);

		if (mode == PlayerDetailMode.PLM_VIEW) {
			// In view mode, listing is offered only if the player does not resign next birthday,
			// is not marked not-for-sale, is outside the setup (KNG excepted) and has no auction
			// factor.
			findViewById(R.id.playerOnTransferlistButton).setVisibility(!player.resignsNextBirthday() && !player.isNotForSale() && (!player.isSetup() || isKng()) && player.getAuctionFactor()<=0 ? View.VISIBLE : View.GONE);
			View trainBtn = findViewById(R.id.trainButton);
			// All three conditions must hold; trainPlayer() repeats the same checks and shows a
			// message for each one that fails.
			if(player.trainingPossible() && CachedInventory.getInstance().hasTrainingRequirements() && gameState.getNextTrainingPossibleInMatches(getTeam())==0){
				trainBtn.setEnabled(true);
			}else{
				trainBtn.setEnabled(false);
			}
			// Players in the setup or under auction cannot be fired.
			findViewById(R.id.firePlayerButton).setVisibility(!player.isSetup()  && player.getAuctionFactor()<=0 ? View.VISIBLE : View.GONE);
			findViewById(R.id.buyButton).setVisibility(View.GONE);
			findViewById(R.id.buyCrystalBallButton).setVisibility(CachedInventory.getInstance().findInventoryEntityByType("Crystal Ball","")!=null && player.canImprove()?View.VISIBLE:View.GONE);
			addBoostOption(player, "simple", findViewById(R.id.simTrainButton));
			addBoostOption(player, "silver", findViewById(R.id.silverTrainButton));
			addBoostOption(player, "girlfriend", findViewById(R.id.girlfriendTrainButton));
			addBoostOption(player, "enlightenment", findViewById(R.id.enlightenmentTrainButton));

		}
		if (mode == PlayerDetailMode.PLM_FOREIGN_PLAYER) {
			findViewById(R.id.playerOnTransferlistButton).setVisibility(View.GONE);
			findViewById(R.id.trainButton).setVisibility(View.GONE);
			findViewById(R.id.firePlayerButton).setVisibility(View.GONE);
			// For foreign players, buying also needs a player who belongs to a team (team id not
			// 0) and a squad of fewer than 40.
			findViewById(R.id.buyButton).setVisibility(player.getTeamId() != 0 && MyPlayersHolder.getInstance().countPlayers() < 40 && canBuy() ? View.VISIBLE : View.GONE);
			findViewById(R.id.buyCrystalBallButton).setVisibility(CachedInventory.getInstance().findInventoryEntityByType("Crystal Ball","")!=null && player.canImprove()?View.VISIBLE:View.GONE);
			vanishView(R.id.prolongatePlayerButton);
		}

		// The cancel-listing button needs both a positive transfer fee and a positive team id.
		findViewById(R.id.cancelPlayerOnTransferlistButton).setVisibility(player.getCurrentTransferFee()>0 && player.getTeamId()>0?View.VISIBLE:View.GONE);
		// Marks a player of the user's own team bought fewer than three days ago; inDays 2 shows
		// it, 3 does not.
		findViewById(R.id.recentlyBoughtPlayerButton).setVisibility(player.getInDays()<3 && player.getTeamId()==getTeam().getId()?View.VISIBLE:View.GONE);

		//setup erledigt

		vanishView(R.id.playerIsSetupLabel);
		// Both labels are hidden first so that at most one is shown, and the setup label wins over
		// the saved-setup label.
		vanishView(R.id.playerIsSavedForSetupLabel);
		if (player.getTeamId()==team.getId() && player.isSetup()) {
			showView(R.id.playerIsSetupLabel);
		} else if (selectionStorage.isPlayerInAnySavedSetup(player.getId())) {
			showView(R.id.playerIsSavedForSetupLabel);
		}
		super.updateUI();

	}
	/**
	 * Sends the negation of the current not-for-sale flag to the server under a progress dialog,
	 * then reloads.
	 */
	protected void playerNotForSale() {
		DialogTools.doWithProgressDialog(this, getResources().getString(R.string.txt_loading), new Runnable() {
			@Override
			public void run() {
				playerNotForSale(player.getId(), !player.isNotForSale());
				update();

			}
		});
	}

	protected void putPlayerOnTransferlist() {
		// The dialog's value is scaled by 0.01 into a fee factor, so 150 becomes 1.5, and the
		// listing call runs in the background.
		DialogTools.showPutPlayerOnTransferlistDialog(PlayerDetailActivity.this, player, (long multiplierX100000)->{
				final double mod = 0.01 * multiplierX100000;
				executeInBackground(()->putPlayerOnTransferlist(mod));
		});
	}

	/**
	 * The checks run in this order, and only the first failing one is reported.
	 */
	protected void trainPlayer() {
		if(!player.trainingPossible()) {
			DialogTools.showDialog(this, 2131691428, 2131231608, null);
			return;
		};
		if(!CachedInventory.getInstance().hasTrainingRequirements()){
			DialogTools.showDialog(this, 2131690327, 2131232181, null);
			return;
		}
		if(gameState.getNextTrainingPossibleInMatches(getTeam())>0){
			// In the message, "$m" is replaced with the training interval and "$n" with the number
			// of matches still needed.
			DialogTools.showWarning(this,getResources().getString(R.string.txt_training_needs_more_matches).replace("$m",Integer.toString(gameState.getTrainingIntervalMatches())).replace("$n",Integer.toString(gameState.getNextTrainingPossibleInMatches(getTeam()))));
			return;
		}
		Intent i = new Intent(PlayerDetailActivity.this, TrainingActivity.class);
		i.putExtra("player", Integer.valueOf(player.getId()));
		startActivity(i);
	}


	/**
	 * The fee is rounded as fee times factor, and a factor of at least 2.5 is also sent as an
	 * auction percentage. For example, a fee of 1,000,000 at 2.5 gives 2,500,000 with percent 250,
	 * while at 2.0 it gives 2,000,000 with percent 0.
	 */
	private void putPlayerOnTransferlist(double modFactor) {
		long money = Math.round(player.getTransferFee() * modFactor);
		double percent = 100 * modFactor;
		if(percent>=250)putPlayerOnTransferlist(money,(int)Math.round(percent));
		else putPlayerOnTransferlist(money,0);
	}

	/**
	 * Called from executeInBackground. A fee of 0 or more from the server means success: the local
	 * player is updated and the screen closes. A negative value means refusal, and the warning is
	 * posted through the handler to reach the UI thread.
	 */
	public void putPlayerOnTransferlist(long money, int xPercent) {
		try {
			int transferFee = TransferCsvWebservice.getInstance().offerPlayer(LoginTokenProvider.get(), player.getId(), money, xPercent);
			if (transferFee >= 0) {
				player.setTransferFee(transferFee);
				player.setAuctionFactor(xPercent);
				finish();
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						DialogTools.showWarning(PlayerDetailActivity.this, getResources().getString(R.string.error_not_all_players_available));
					}
				});
			}
		} catch (ConnectivityException e) {
			showConnectivityWarningUsingHandler(e.getCode());
		}
	}

	private void askIfReallyActivateProlongation() {
		DialogTools.showYesNoDialog(this, getString(R.string.txt_prolongation_dialog_really_activate),
				v -> executeInBackground(() -> {
					// The item is activated with an empty parameter, and the screen reloads only
					// on a positive result.
					int result = activateInventoryEntity(CachedInventory.getInstance().findInventoryEntityByType("Prolongation"), player.getId(), true, "");
					if (result > 0) {
						update();
					}
				}),
				v -> {
				}
		);
	}

	/**
	 * Runs under the progress dialog that firePlayer() opens. A positive result refreshes the
	 * player holder and closes the screen; any other result leaves it open, and connectivity
	 * errors are only logged.
	 */
	private void firePlayerInternal() {
		try {
			if (PlayerCsvWebservice.getInstance().setFreePlayer(LoginTokenProvider.get(), player.getId()) > 0) {
				MyPlayersHolder.getInstance().update();
				finish();
			}
		} catch (ConnectivityException e) {
			Log.e("player", "fire", e);
		}
	}

	private void showNegotiations() {
		// The dialog returns the chosen offer, which is accepted on the server in the background;
		// the screen reloads only on a positive result.
		NegotiationDialog.show(this, offer -> {
			executeInBackground(() -> {
				try {
					int result = PlayerCsvWebservice.getInstance().acceptNegotiationOffer(LoginTokenProvider.get(), offer.getPlayerId(), offer.getId());
					Log.d("KiO", "accept negotiation offer result " + result + " for " + offer.getPlayerId() + ", offer Id was " + offer.getId());
					if (result > 0) {
						update();
					}
				} catch (ConnectivityException e) {
					showConnectivityWarningUsingHandler(e.getCode());
				}
			});
		}, player);
	}

	/**
	 * Buying requires no KNG, a player from another team, room for another player in the squad,
	 * and no auction factor from the intent.
	 */
	public boolean canBuy() {
		return !(isKng()) && player.getTeamId()!=team.getId() && (MyPlayersHolder.getInstance().canHaveAnotherPlayer()) && playerAuctionFactor<=0;
	}

	/**
	 * Builds a confirmation dialog in which "close" just dismisses it, while "ok" dismisses it and
	 * fires the player under a progress dialog.
	 */
	protected void firePlayer() {
		final Dialog dialog = new KioDialog(this, DialogTools.DLG_THEME);
		dialog.setContentView(2131492975);
		dialog.setCanceledOnTouchOutside(true);
		TextView title = (TextView)dialog.findViewById(R.id.title);
		GUITools.setTypefaceRegular(title, getAssets());
		// "$n" in the prompt is replaced with the player's name.
		title.setText(getResources().getString(R.string.txt_fire_player_dlg_sure).replace("$n",player.getName()));
		GUITools.playRoleInAnim(this, dialog.findViewById(R.id.dialogContainer));
		GUITools.playFadeInAnim(this, dialog.findViewById(R.id.innerContainer));
		Button close = (Button)dialog.findViewById(R.id.close);
		GUITools.setTypeface(close, getAssets());
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(getBaseContext(), v);
				dialog.dismiss();
			}
		});

		Button ok = (Button)dialog.findViewById(R.id.content_ok);
		GUITools.setTypeface(ok, getAssets());
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GUITools.playButtonAnim(getBaseContext(), v);
				dialog.dismiss();
				DialogTools.doWithProgressDialog(PlayerDetailActivity.this, getResources().getString(R.string.txt_loading), new Runnable() {
					@Override
					public void run() {
						firePlayerInternal();
					}
				});
			}
		});
		dialog.show();
	}

}
