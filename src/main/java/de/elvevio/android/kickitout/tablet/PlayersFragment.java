/*
 * Shows the user's squad as player markers spread over six position containers, plus a detail
 * panel with action buttons for the selected player. update() reads the cached squad and seeds the
 * current setup if there is none; updateUI() then fills the containers and picks which player to
 * show in detail. Every marker and action button routes its clicks to onClick, which dispatches on
 * the view id and reads the player from the view's player_id_tag. Markers and the training button
 * store an Integer id in that tag, while the other buttons store the Player itself. Asynchronous
 * actions report back through Handlers that check isAdded() before touching the UI, and then
 * refresh the panel or the list.
 */
package de.elvevio.android.kickitout.tablet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.PlayerActionExecutor;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.OnLongChangeListener;
import de.elvevio.android.tools.OnStringChangeListener;
import de.elvevio.android.tools.ShowAfterEndAnimationListener;

import java.util.Collections;
import java.util.List;

public class PlayersFragment extends BaseKickitoutFragment implements OnClickListener {


    /**
     * Replaced by the cached squad in update(); it stays an empty list until then.
     */
    private List<Player> players = Collections.emptyList();
    /**
     * Passed to PlayerViewProvider and to fillContainerWithPlayers for their callbacks.
     */
    private Handler handler = new Handler();
    /**
     * The detail panel (player_stats). onCreateView and fillPlayerDetails both look it up again,
     * and it is hidden after a player is removed.
     */
    private View fillview;
    /**
     * Zero means no player has been selected yet. fillPlayerDetails stores the id before checking
     * the cache, so an id that is not in the cache is still remembered.
     */
    private int currentDetailPlayerId;


    /**
     * Runs activatePlayer off the UI thread with 0 and an empty string as its extra arguments. It
     * then hops back to the UI thread and confirms only when the result is positive.
     */
    private void activateMotivator(final Player p) {
        executeInBackground(new Runnable() {
            @Override
            public void run() {

                final int res = myActivity.activatePlayer(p, 0, "");
                myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (res > 0)
                            showTextEvent(getString(R.string.executed));

                    }
                });
            }
        });
    }


    /**
     * A yes/no confirmation. The "no" listener is empty, and "yes" spends the Prolongation
     * inventory entry on the player in the background.
     */
    private void askIfReallyActivateProlongation(final Player p) {
        DialogTools.showYesNoDialog(myActivity, getString(R.string.use_prolong_card_question),
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        executeInBackground(new Runnable() {
                            @Override
                            public void run() {
                                CachedInventory inv = CachedInventory.getInstance();
                                InventoryEntity ive = inv.findInventoryEntityByType("Prolongation");
                                // A positive return is treated as success, and only then is the
                                // squad reloaded through update().
                                if (myActivity.activateInventoryEntity(ive, p.getId(), true, "") > 0) {
                                    update();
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

    /**
     * Walks the view tree depth-first and resets a playermarker background to black. Once it
     * resets a marker in a group it stops scanning that group, but the parent level goes on with
     * its remaining children.
     */
    private void clearAllMarkers(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup cv = (ViewGroup) v;
            for (int i = 0; i < cv.getChildCount(); i++) {
                View cc = cv.getChildAt(i);
                if (cc.getId() == R.id.playermarker) {
                    cc.setBackgroundResource(R.drawable.black);
                    return;
                }
                if (cc instanceof ViewGroup) {
                    clearAllMarkers(cc);
                }
            }
        }
    }

    /**
     * Toggles the flag by sending the inverse of the player's current not-for-sale state. Passing
     * null as the second handler means only success gets a callback.
     */
    private void onNotForSaleButtonClicked(View btn) {
        final Player p = (Player) btn.getTag(R.id.player_id_tag);
        if (p != null) {
            new PlayerActionExecutor(myActivity, p).setPlayerSellableStatusAsync(new Handler() {
                public void handleMessage(Message msg) {
                    // The result can arrive after the fragment is detached, and getString would
                    // then throw, so the guard drops late results.
                    if (!isAdded()) return;
                    showTextEvent(getString(R.string.executed));
                    fillPlayerDetails(p.getId());
                }
            }, null, !p.isNotForSale());
        }
    }

    private void onRemoveButtonClicked(View btn) {
        final Player p = (Player) btn.getTag(R.id.player_id_tag);
        if (p != null) {
            String removeCue = getResources().getString(R.string.remove_question);
            // The localized question carries a "$n" placeholder that is replaced by the player's
            // name.
            String removeQuestion = removeCue.replace("$n", p.getName());
            DialogTools.showYesNoDialog(myActivity, removeQuestion, new OnClickListener() {
                @Override
                public void onClick(View dialogView) {
                    new PlayerActionExecutor(myActivity, p).removePlayerAsync(new Handler() {
                        public void handleMessage(Message msg) {
                            if (!isAdded()) return;
                            showTextEvent(getString(R.string.executed));
                            // The removed player no longer exists, so the panel is hidden and the
                            // list is rebuilt asynchronously.
                            fillview.setVisibility(View.INVISIBLE);
                            updateAsync();
                        }
                    }, null);
                }
            }, null);

        }

    }

    /**
     * Callers must pass a non-null id because it is unboxed into the int field. If the player is
     * not in MyPlayersHolder's cache, the method returns and leaves the panel untouched. Otherwise
     * it fills the panel, sets each button's enabled state, listener and tag from the player and
     * the inventory, and slides the panel in.
     */
    public void fillPlayerDetails(Integer playerID) {
        currentDetailPlayerId = playerID;
        Player p = MyPlayersHolder.getInstance().findCachedPlayer(playerID);
        if (p == null)
            return;
        PlayerViewProvider pvp = new PlayerViewProvider(myActivity, getTeam(), p, handler, true);
        fillview = getFragmentView().findViewById(R.id.player_stats);
        pvp.fillView(fillview);
        OnClickListener age_iv_listener = myActivity.createAnimatedClickListener(new Runnable() {
            @Override
            public void run() {
                DialogTools.showPlayerSpecialistInfo(myActivity, p, team, (ImageView) fillview.findViewById(R.id.player_injury));
            }
        });
        fillview.findViewById(R.id.age_iv).setOnClickListener(age_iv_listener);


        // transfer button
        if (p.resignsNextBirthday() || p.isNotForSale() || p.isSetup() || p.getAuctionFactor() > 0) {
            disableButton(fillview.findViewById(R.id.transfer_btn));
        } else {
            fillview.findViewById(R.id.transfer_btn).setEnabled(true);
            fillview.findViewById(R.id.transfer_btn).setOnClickListener(new AnimatedButtonListener(myActivity, this));
            fillview.findViewById(R.id.transfer_btn).setTag(R.id.player_id_tag, p);
        }


        // training button
        fillview.findViewById(R.id.training_btn).setTag(R.id.player_id_tag, p.getId());
        CachedInventory inventory = CachedInventory.getInstance();
        // Training needs three things: the player can train, the inventory meets the requirements,
        // and zero matches remain until the next training.
        if (p.trainingPossible() && inventory.hasTrainingRequirements() && myActivity.getGameState().getNextTrainingPossibleInMatches(getTeam()) == 0) {
            fillview.findViewById(R.id.training_btn).setEnabled(true);
        } else {
            disableButton(fillview.findViewById(R.id.training_btn));
        }
        fillview.findViewById(R.id.training_btn).setOnClickListener(new AnimatedButtonListener(myActivity, this));


        // remove button
        if (p.isSetup() || p.getAuctionFactor() > 0) {
            disableButton(fillview.findViewById(R.id.remove_btn));
        } else {
            fillview.findViewById(R.id.remove_btn).setEnabled(true);
            fillview.findViewById(R.id.remove_btn).setOnClickListener(new AnimatedButtonListener(myActivity, this));
            fillview.findViewById(R.id.remove_btn).setTag(R.id.player_id_tag, p);
        }
        // not for sale button
        fillview.findViewById(R.id.not_for_sale_btn).setEnabled(true);
        fillview.findViewById(R.id.not_for_sale_btn).setOnClickListener(new AnimatedButtonListener(myActivity, this));
        fillview.findViewById(R.id.not_for_sale_btn).setTag(R.id.player_id_tag, p);


        //	activate crystal ball
        if (inventory.findInventoryEntityByType("Crystal Ball", "") == null || !p.canImprove()) {
            disableButton(fillview.findViewById(R.id.activate_crystal_ball_btn));
        } else {

            fillview.findViewById(R.id.activate_crystal_ball_btn).setEnabled(true);
            fillview.findViewById(R.id.activate_crystal_ball_btn).setOnClickListener(new AnimatedButtonListener(myActivity, this));
            fillview.findViewById(R.id.activate_crystal_ball_btn).setTag(R.id.player_id_tag, p);
        }

        //	activate crystal ball for career prediction
        if (inventory.findInventoryEntityByType("Crystal Ball", "career") == null || p.resignsNextBirthday()) {
            disableButton(fillview.findViewById(R.id.activate_crystal_ball_career_btn));
        } else {
            fillview.findViewById(R.id.activate_crystal_ball_career_btn).setEnabled(true);
            fillview.findViewById(R.id.activate_crystal_ball_career_btn).setOnClickListener(new AnimatedButtonListener(myActivity, this));
            fillview.findViewById(R.id.activate_crystal_ball_career_btn).setTag(R.id.player_id_tag, p);
        }

        //	activate prolongation
        ImageButton prolongBtn = (ImageButton) fillview.findViewById(R.id.prolong_btn);
        // Shown only for players who resign next birthday and are 36 or younger, so a 36-year-old
        // gets the button and a 37-year-old does not. It stays visible but disabled when no
        // Prolongation entry exists.
        if (p.getAge() > 36 || !p.resignsNextBirthday()) {
            prolongBtn.setVisibility(View.GONE);
        } else {
            prolongBtn.setVisibility(View.VISIBLE);
            prolongBtn.setEnabled(inventory.findInventoryEntityByType("Prolongation") != null);
            prolongBtn.setOnClickListener(new AnimatedButtonListener(myActivity, this));
            prolongBtn.setTag(R.id.player_id_tag, p);

        }
        //	activate rename
        ImageButton renameBtn = (ImageButton) fillview.findViewById(R.id.rename_btn);
        renameBtn.setTag(R.id.player_id_tag, p);
        // Visibility follows the presence of a "Rename Player" inventory entry.
        renameBtn.setVisibility(inventory.findInventoryEntityByType("Rename Player") == null ? View.GONE : View.VISIBLE);
        renameBtn.setOnClickListener(new AnimatedButtonListener(myActivity, this));

        //	activate booster

        fillview.findViewById(R.id.booster_btns).setVisibility(View.GONE);

        myActivity.addBoostOption(p, "simple", fillview.findViewById(R.id.boost_simple_btn));
        myActivity.addBoostOption(p, "silver", fillview.findViewById(R.id.boost_silver_btn));
        myActivity.addBoostOption(p, "girlfriend", fillview.findViewById(R.id.boost_girlfriend_btn));
        myActivity.addBoostOption(p, "enlightenment", fillview.findViewById(R.id.boost_enlightenment_btn));

        // The slide-in replays on every refill, including the refreshes after asynchronous
        // actions.
        Animation a = AnimationUtils.loadAnimation(myActivity, R.anim.slide_in_right);
        a.setAnimationListener(new ShowAfterEndAnimationListener(fillview));
        fillview.startAnimation(a);

    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    /**
     * Dispatches on the clicked view's id. Marker clicks select a player, and the other ids run
     * the matching action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playermarker) {
            // A marker without an id tag is ignored.
            Integer playerTag = (Integer) v.getTag(R.id.player_id_tag);
            if (playerTag != null) {
                ViewGroup subview = (ViewGroup) getFragmentView().findViewById(R.id.players_layout);
                // All markers are cleared first so that only the clicked one shows the marker
                // drawable. findViewById on v returns v itself when its id matches.
                clearAllMarkers(subview);
                v.findViewById(R.id.playermarker).setBackgroundResource(R.drawable.marker);
                fillPlayerDetails(playerTag);
            }

        } else if (v.getId() == R.id.transfer_btn) {
            onTransferButtonClicked(v);
        } else if (v.getId() == R.id.training_btn) {
            Integer playerTag = (Integer) v.getTag(R.id.player_id_tag);
            // The checks run in order, each with its own dialog: can this player train, are the
            // inventory requirements met, and is the match cooldown over.
            Player p = MyPlayersHolder.getInstance().findCachedPlayer(playerTag);
            if (!p.trainingPossible()) {
                DialogTools.showDialog(myActivity, R.string.no_training_possible, R.drawable.error, null);
            } else if (!CachedInventory.getInstance().hasTrainingRequirements()) {
                DialogTools.showDialog(myActivity, R.string.no_training_possible_info, R.drawable.no_inventory, null);
            } else {
                // Fills "$m" with the training interval and "$n" with the remaining matches. For
                // example, an interval of 3 with 2 matches remaining puts 3 and 2 into the
                // warning.
                if (myActivity.getGameState().getNextTrainingPossibleInMatches(getTeam()) > 0) {
                    String trainingMatchesCue = getResources().getString(R.string.training_matches);
                    String trainingMatchesQuestion = trainingMatchesCue
                            .replace("$m", Integer.toString(myActivity.getGameState().getTrainingIntervalMatches()))
                            .replace("$n", Integer.toString(myActivity.getGameState().getNextTrainingPossibleInMatches(getTeam())));
                    DialogTools.showWarning(myActivity, trainingMatchesQuestion);
                } else {
                    // Opens the training screen for this player, keyed by "playerId".
                    Bundle params = new Bundle();
                    params.putInt("playerId", playerTag);
                    myActivity.activateFragment(TrainingFragment.class, params);
                }
            }
        } else if (v.getId() == R.id.remove_btn) {
            onRemoveButtonClicked(v);
        } else if (v.getId() == R.id.not_for_sale_btn) {
            onNotForSaleButtonClicked(v);
        } else if (v.getId() == R.id.activate_crystal_ball_btn) {
            final Player p = (Player) v.getTag(R.id.player_id_tag);
            if (p != null)
                myActivity.askIfReallyActivateCrystalBall(p);
        } else if (v.getId() == R.id.activate_crystal_ball_career_btn) {
            final Player p = (Player) v.getTag(R.id.player_id_tag);
            if (p != null)
                myActivity.askIfReallyActivateCrystalBallCareer(p);
        } else if (v.getId() == R.id.infobutton) {
            // A missing help string falls back to empty, and then no dialog is shown.
            String help = myActivity.getStringDef("help_playerdetail", "");
            String title = getString(R.string.help);
            if (!TextUtils.isEmpty(help))
                DialogTools.showSecretaryDialog(myActivity, title, help);
        } else if (v.getId() == R.id.prolong_btn) {
            final Player p = (Player) v.getTag(R.id.player_id_tag);
            if (p != null)
                askIfReallyActivateProlongation(p);
        } else if (v.getId() == R.id.rename_btn) {
            final Player p = (Player) v.getTag(R.id.player_id_tag);
            if (p != null)
                DialogTools.showRenamePlayerDialog(myActivity, p.getId(), new OnStringChangeListener() {
                    @Override
                    public void onChangeString(final String newName) {
                        // Names that are null or shorter than five characters are dropped
                        // silently, so "Alex" (4 characters) does nothing. For valid names the
                        // result of the activation is not checked, and update() always runs.
                        if (newName == null || newName.length() < 5)
                            return;
                        executeInBackground(new Runnable() {
                            @Override
                            public void run() {
                                CachedInventory inv = CachedInventory.getInstance();
                                InventoryEntity ive = inv.findInventoryEntityByType("Rename Player");
                                myActivity.activateInventoryEntity(ive, p.getId(), true, newName);
                                update();
                            }
                        });
                    }
                });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The panel stays invisible until a player is selected. Resetting currentDetailPlayerId
        // means a recreated view falls back to the argument player or the first marker.
        View v = setupLayout(inflater, R.layout.playerslayout, container);
        fillview = getFragmentView().findViewById(R.id.player_stats);
        fillview.setVisibility(View.INVISIBLE);
        View helpButton = v.findViewById(R.id.infobutton);
        helpButton.setOnClickListener(new AnimatedButtonListener(myActivity, this));
        currentDetailPlayerId = 0;
        return v;
    }

    @Override
    public void onNotificationMessage(de.elvevio.android.kickitout.model.Message msg) {
        super.onNotificationMessage(msg);
        // Only REFRESH_PLAYERS triggers a reload here; every message is still passed to the
        // superclass first.
        if (msg.what == EventType.REFRESH_PLAYERS)
            updateAsync();
    }

    /**
     * Takes one of two paths. If the player already has a positive current transfer fee, the user
     * is asked to take the player off the list, which sends 0L and 0. Otherwise a dialog asks for
     * a percentage value.
     */
    public void onTransferButtonClicked(View btn) {
        final Player p = (Player) btn.getTag(R.id.player_id_tag);
        if (p != null && p.getCurrentTransferFee() > 0) {
            DialogTools.showYesNoDialog(myActivity, getString(R.string.remove_from_transfer_question), new OnClickListener() {
                @Override
                public void onClick(View dialogView) {
                    new PlayerActionExecutor(myActivity, p).putPlayerOnTransferlistAsync(new Handler() {
                        public void handleMessage(Message msg) {
                            if (!isAdded()) return;
                            showTextEvent(getString(R.string.executed));
                            fillPlayerDetails(p.getId());
                        }
                    }, new Handler() {
                        public void handleMessage(Message msg) {
                            showError(R.string.could_not_be_executed);
                        }
                    }, 0L, 0);
                }
            }, null);
        } else
            DialogTools.showPutPlayerOnTransferlistDialog(myActivity, p, new OnLongChangeListener() {
                @Override
                public void onChangeLong(long value) {
                    // The price is the transfer fee times the value in percent, with integer
                    // truncation: a fee of 20000 at value 150 gives 30000. Values below 250 send 0
                    // as the last argument, and 300 sends 300.
                    final long total = (p.getTransferFee()) * value / 100L;
                    new PlayerActionExecutor(myActivity, p).putPlayerOnTransferlistAsync(new Handler() {
                        public void handleMessage(Message msg) {
                            if (!isAdded()) return;
                            showTextEvent(getString(R.string.executed));
                            fillPlayerDetails(p.getId());
                        }
                    }, new Handler() {
                        public void handleMessage(Message msg) {
                            showError(R.string.could_not_be_executed);
                        }
                    }, total, value < 250 ? 0 : (int) value);
                }
            });
    }

    @Override
    protected void update() {
        // Takes the cached squad and seeds CurrentSetupHolder from it only when no setup exists,
        // before the base class continues.
        players = MyPlayersHolder.getInstance().getCachedPlayers();
        if (!CurrentSetupHolder.hasSetup())
            CurrentSetupHolder.loadSetupFromPlayers(players);
        super.update();
    }

    @Override
    protected void updateUI() {
        // The containers get the position entries in reverse index order: the left container gets
        // entry 5 and left_2 gets entry 0.
        ViewGroup fView = (ViewGroup) getFragmentView().findViewById(R.id.player_container_left);
        String[] playerPositions = Settings.PLAYER_POSITIONS;
        fillContainerWithPlayers(fView, playerPositions[5], players, handler, this);
        fillContainerWithPlayers((ViewGroup) getFragmentView().findViewById(R.id.player_container_right), playerPositions[4], players, handler, this);
        fillContainerWithPlayers((ViewGroup) getFragmentView().findViewById(R.id.player_container_right_1), playerPositions[3], players, handler, this);
        fillContainerWithPlayers((ViewGroup) getFragmentView().findViewById(R.id.player_container_right_2), playerPositions[2], players, handler, this);
        fillContainerWithPlayers((ViewGroup) getFragmentView().findViewById(R.id.player_container_left_1), playerPositions[1], players, handler, this);
        fillContainerWithPlayers((ViewGroup) getFragmentView().findViewById(R.id.player_container_left_2), playerPositions[0], players, handler, this);
        // The detail selection follows a fixed priority. The argument "playerId" comes first, and
        // getInt yields 0 if the key is missing. Next comes the last shown player, and otherwise
        // the first marker in the left container is clicked. While the fragment has arguments,
        // every refresh shows the argument player.
        Bundle params = getArguments();
        if (params != null) {
            fillPlayerDetails(params.getInt("playerId"));
        } else {
            if (currentDetailPlayerId != 0) {
                fillPlayerDetails(currentDetailPlayerId);
            } else {
                ViewGroup leftVG = (ViewGroup) getFragmentView().findViewById(R.id.player_container_left);
                if (leftVG.getChildCount() > 0) {
                    View firstPlayerView = leftVG.getChildAt(0);
                    onClick(firstPlayerView.findViewById(R.id.playermarker));
                }
            }
        }
        // The base class's updateUI runs only after the containers and the panel are filled.
        super.updateUI();
    }
}
