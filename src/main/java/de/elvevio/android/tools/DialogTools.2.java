package de.elvevio.android.tools;

import formatter.ChatMessageFormatter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.PlayerDetailActivity;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.EmblemViewAdapter;
import de.elvevio.android.kickitout.adapter.TransferListAdapter;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PlayerLookVariant;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.simulation.PlayerQCalculator;
import de.elvevio.android.kickitout.ui.ClanMemberViewProvider;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.kickitout.view.FBSpinner;
import de.elvevio.android.kickitout.view.SmallFBSpinner;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Static helpers behind the game's dialogs; each handler receives the dialog plus the views it
 * acts on, and most of them end by dismissing that dialog.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class DialogTools {

    private static void onChatSendClicked(Dialog dialog, BaseKickitoutActivity activity, String teamId, boolean teamChat,
            boolean clanChat, boolean clanStrongChat, ViewGroup chatPanel, View view) {
        EditText sendText = (EditText) dialog.findViewById(2131297204);
        String message = sendText.getText().toString();
        // An empty message is not sent and the keyboard stays open.
        if (!TextUtils.isEmpty(message)) {
            String formattedMessage = ChatMessageFormatter.format(message);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
            imm.hideSoftInputFromWindow(sendText.getWindowToken(), 0);
            fetchChat(activity, teamId, teamChat, clanChat, clanStrongChat, chatPanel, formattedMessage, sendText);
        }
    }

    private static void onChatCloseClicked(BaseKickitoutActivity activity, Dialog dialog, View view) {
        // The listener is cleared first, so messages that arrive later no longer call
        // onChatMessageReceived with a dismissed dialog.
        activity.setOnChatMessageListener(null);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onChatMessageReceived(Dialog dialog, BaseKickitoutActivity activity, String teamId, boolean teamChat,
            boolean clanChat, boolean clanStrongChat, ViewGroup chatPanel, int chatId) {
        // The notification is cleared even when the dialog is already gone; the chat is only
        // fetched again while the dialog exists.
        GameState.getInstance().clearNewChatMessageNotification(Long.toString(chatId));
        if (dialog != null) {
            fetchChat(activity, teamId, teamChat, clanChat, clanStrongChat, chatPanel, null, null);
        }
    }

    private static void onSpecialistItemClicked(OnStringChangeListener listener, List strings,
            KioDialog dialog, AdapterView parent, View view, int position, long id) {
        // The listener is told before the dialog closes, so the selection is delivered even if
        // dismiss throws.
        listener.onChangeString((String) strings.get(position));
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception: " + e.getLocalizedMessage());
        }
    }

    private static void onSpecialistCloseClicked(BaseKickitoutActivity activity, KioDialog dialog,
            View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception: " + e.getLocalizedMessage());
        }
    }

    private static void onClanDetailsCloseClicked(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // sorts clan members by descending clan score
    private static int compareClanScoreDescending(Team team, Team otherTeam) {
        // Subtracting the scores works only while the difference fits in an int; scores of
        // opposite sign near the int limits would overflow and flip the order.
        return otherTeam.getClanScore() - team.getClanScore();
    }

    private static void onClanMemberClicked(Dialog dialog, BaseKickitoutActivity activity, Team team,
            View view) {
        dialog.dismiss();
        activity.showOtherTeam(team.getId());
    }

    private static void addClanMemberView(Team team, Clan clan, Dialog dialog,
            BaseKickitoutActivity activity, int rank, ViewGroup layout) {
        // The founder flag compares ids with ==, which is an identity test if getId returns a
        // boxed value.
        ClanMemberViewProvider provider = new ClanMemberViewProvider(team, clan.getFounder() == team.getId(),
                v -> onClanMemberClicked(dialog, activity, team, v));
        // the first seven members get a different background color
        int colorId;
        // The rank starts at 1, so the first seven members get the first color.
        if (rank <= 7) {
            colorId = 2131099823;
        } else {
            colorId = 2131099829;
        }
        provider.setBackgroundColor(activity.getResources().getColor(colorId));
        View memberView = provider.createView(activity.getLayoutInflater());
        memberView.startAnimation(AnimationUtils.loadAnimation(activity, 2130772002));
        layout.addView(memberView);
    }

    private static void loadClanMembers(Clan clan, BaseKickitoutActivity activity, Dialog dialog,
            ViewGroup layout) {
        try {
            List<Team> clanMembers = TeamCsvWebservice.getInstance()
                    .getClanMembers(LoginTokenProvider.get(), clan.getAbbreviation());
            // The list is sorted before ranks are assigned, so rank 1 is the highest clan score.
            Collections.sort(clanMembers, (team1, team2) -> compareClanScoreDescending(team1, team2));
            int rank = 1;
            for (Team team : clanMembers) {
                // The loop variable rank keeps changing, so the lambda needs this effectively
                // final copy taken at the moment the view is queued.
                final int memberRank = rank;
                // This runs on a background thread, so every view is added through runOnUiThread;
                // the views arrive in sorted order because the UI thread runs the posts in the
                // order they were queued.
                activity.runOnUiThread(() -> addClanMemberView(team, clan, dialog, activity, memberRank,
                        layout));
                rank++;
            }
        } catch (ConnectivityException e) {}
    }

    private static void addClanInventoryView(BaseKickitoutActivity activity, InventoryEntity entity,
            ViewGroup layout) {
        View entityView = new InventoryEntityViewProvider(activity, entity, 2131493067, 0, 0L,
                v -> onClanInventoryEntityClicked(v)).createView(activity.getLayoutInflater());
        entityView.startAnimation(AnimationUtils.loadAnimation(activity, 2130772002));
        layout.addView(entityView);
    }

    private static void loadClanInventory(Clan clan, BaseKickitoutActivity activity, ViewGroup layout) {
        try {
            List<InventoryEntity> inventory = TeamCsvWebservice.getInstance()
                    .getInventory(LoginTokenProvider.get(), clan.getAbbreviation());
            // sort by name, then by medal rank
            Collections.sort(inventory, new Comparator<InventoryEntity>() {
                final List<String> medalSubtypes = Arrays.asList(new String[]{"platinum", "gold", "silver", "beginner"});

                @Override
                public int compare(InventoryEntity entity, InventoryEntity otherEntity) {
                    // The primary key is the name, compared with String.compareTo, so case matters
                    // and upper case sorts before lower case.
                    int compareTo = entity.getName().compareTo(otherEntity.getName());
                    if (compareTo != 0) {
                        return compareTo;
                    }
                    // Equal names are ordered platinum, gold, silver, beginner. A subtype outside
                    // this list gets index -1 and sorts ahead of platinum.
                    return medalSubtypes.indexOf(entity.getSubtype()) - medalSubtypes.indexOf(otherEntity.getSubtype());
                }
            });
            for (InventoryEntity entity : inventory) {
                // The same as the members: one posted add per entity, so the order on screen
                // follows the sorted list.
                activity.runOnUiThread(() -> addClanInventoryView(activity, entity, layout));
            }
        } catch (ConnectivityException e) {}
    }

    private static void onClanFoundationCancelClicked(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onClanFoundationConfirmClicked(BaseKickitoutActivity activity, Dialog dialog,
            OnStringChangeListener listener, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            // "|" is stripped because the result is joined into a "|"-separated string below; a
            // stray pipe would shift every later field.
            String abbreviation = ((EditText) dialog.findViewById(2131296852)).getText().toString().trim().replace("|", "");
            String name = ((EditText) dialog.findViewById(2131296860)).getText().toString().trim().replace("|", "");
            // In the description, line breaks and pipes become spaces before trimming, so a text
            // made only of pipes trims to empty and fails the length check.
            String description = ((EditText) dialog.findViewById(2131296853)).getText().toString().replace("\r\n", " ")
                    .replace("|", " ").trim();
            // Input is rejected silently: the dialog stays open and the listener is not called
            // unless the name has 1 to 30 characters, the abbreviation 3 to 5 and the description
            // 1 to 255, all measured after trimming and "|" handling.
            if (name.length() == 0 || name.length() > 30 || abbreviation.length() < 3 || abbreviation.length() > 5
                    || description.length() == 0 || description.length() > 255) {
                return;
            }
            // The field order is name, description, abbreviation, the fixed value "red", then
            // "clan_" plus the abbreviation, with a trailing "|". For abbreviation "ABC" the
            // string ends in "|ABC|red|clan_ABC|".
            listener.onChangeString(name + "|" + description + "|" + abbreviation + "|red|clan_" + abbreviation + "|");
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
        }
    }

    private static void onCountryChangeConfirmed(SmallFBSpinner spinner, OnStringChangeListener listener,
            Activity activity, Dialog dialog, View view) {
        // The spinner position is used as an index into Settings.COUNTRIES, so the spinner must
        // list the countries in the same order.
        listener.onChangeString(Settings.COUNTRIES[spinner.getSelection()]);
        try {
            GUITools.playButtonAnim(activity, view);
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during countrychange Dialog: " + e.getLocalizedMessage());
        }
    }

    private static void dismissCreditsDialog(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    private static void onWildcardDialogClosed(Activity activity, Dialog dialog, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during wildcard Dialog: " + e.getLocalizedMessage());
        }
    }

    private static void onExitDialogYesClicked(Activity activity, View.OnClickListener listener, Dialog dialog,
            View view) {
        GUITools.playButtonAnim(activity, view);
        // Yes and No both pass the click to the same listener, so the listener has to tell the two
        // apart by the clicked view.
        listener.onClick(view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
        }
    }

    private static void onExitDialogNoClicked(Activity activity, View.OnClickListener listener, Dialog dialog,
            View view) {
        GUITools.playButtonAnim(activity, view);
        listener.onClick(view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
        }
    }

    private static void onExitDialogOkClicked(Activity activity, Dialog dialog, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
        }
    }

    private static void donateInventoryEntity(Dialog dialog, BaseKickitoutActivity activity,
            InventoryEntity entity) {
        try {
            // The inventory dialog is closed before the donate dialog opens; a failing dismiss
            // must not stop the donate dialog from appearing.
            dialog.dismiss();
        } catch (Exception e) {}
        DonateDialog.showDonateDlg(activity, entity);
    }

    private static void onInventoryDetailCloseClicked(Dialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    private static void onInventoryEntityUseClicked(InventoryEntityUseListener listener, InventoryEntity entity,
            Dialog dialog, View view) {
        // With no listener the dialog stays open and nothing happens.
        if (listener == null) {
            return;
        }
        listener.use(entity, 0, null, null);
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    private static void refreshInventoryDetail(int entityId, Dialog dialog, BaseKickitoutActivity activity,
            TextView titleView, ImageView iconView, TextView textView, View detailsView, FBSpinner spinner,
            View cashButton) {
        try {
            InventoryEntity inventoryEntityById = CachedInventory.getInstance().getInventoryEntityById(entityId);
            // If the entity is no longer in the cached inventory, for example after it was used
            // up, the detail dialog closes instead of showing stale data.
            if (inventoryEntityById == null) {
                dialog.dismiss();
                return;
            }
            new InventoryItemVisualizer(activity, inventoryEntityById)
                    .fillWithInventoryEntity(titleView, iconView, textView, detailsView, spinner, false);
            if (cashButton != null) {
                // The cash button is enabled only while the team has at least 1,000,000 cash; the
                // check runs again on every refresh.
                if (activity.getTeam().getCash() >= 1000000L) {
                    cashButton.setEnabled(true);
                } else {
                    cashButton.setEnabled(false);
                }
            }
            int calcIcuAccelerationCost = Settings.calcIcuAccelerationCost(inventoryEntityById.getBuildingTimeHours());
            View icuButton = dialog.findViewById(2131296261);
            if (icuButton != null) {
                ((Button) icuButton).setText(Integer.toString(calcIcuAccelerationCost));
                // The ICU button needs as many ICU items in the inventory as the acceleration
                // cost; its label shows that cost.
                if (CachedInventory.getInstance().countInventoryEntityByType("ICU") >= calcIcuAccelerationCost) {
                    icuButton.setEnabled(true);
                } else {
                    icuButton.setEnabled(false);
                }
            }
        } catch (Exception e) {
            Log.e("KiO", "exception ", e);
        }
    }

    private static void onKitColor1Changed(EmblemViewAdapter adapter, SmallFBSpinner c1,
            SmallFBSpinner em, SmallFBSpinner c2, View view) {
        adapter.setColor1(Settings.COLORS[c1.getSelection()]);
        // The other two spinners are set again to their current selection. This seems to re-fire
        // their listeners so the emblem preview is redrawn with the new color.
        em.setSelection(em.getSelection());
        c2.setSelection(c2.getSelection());
    }

    private static void onKitColor2Changed(EmblemViewAdapter adapter, SmallFBSpinner c2,
            SmallFBSpinner em, SmallFBSpinner c1, View view) {
        adapter.setColor2(Settings.COLORS[c2.getSelection()]);
        em.setSelection(em.getSelection());
        c1.setSelection(c1.getSelection());
    }

    private static void onLastDayOfSeasonNextDayClicked(KioDialog dialog, Runnable runnable, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The dialog is closed before the runnable runs, so anything the runnable opens is not
        // dismissed along with it.
        runnable.run();
    }

    private static void onLoginClicked(Dialog dialog, BaseKickitoutActivity activity, View view) {
        EditText loginText = (EditText) dialog.findViewById(2131296402);
        EditText passwordText = (EditText) dialog.findViewById(2131296397);
        // The login name is lowercased before it is sent, but the password is passed exactly as
        // typed.
        activity.doLogin(loginText.getText().toString().toLowerCase(), passwordText.getText().toString());
        dialog.dismiss();
    }

    private static void onResendPasswordClicked(Dialog dialog, BaseKickitoutActivity activity, View view) {
        // The team name is read before dismiss, while the dialog's views are still in use.
        String teamName = ((EditText) dialog.findViewById(2131296403)).getText().toString();
        dialog.dismiss();
        activity.executeInBackground(new Runnable() {
            private void showResendPasswordResult(boolean sent, BaseKickitoutActivity activity) {
                if (sent) {
                    DialogTools.showInfoToast(activity, activity.getString(2131690699), "Secretary");
                } else {
                    DialogTools.showInfoToast(activity, activity.getString(2131690698), "Secretary");
                }
            }

            @Override
            public void run() {
                try {
                    // resendPassword runs on the background thread; only showing the toast is
                    // posted back to the UI thread.
                    boolean resendPassword = activity.resendPassword(teamName);
                    activity.runOnUiThread(() -> showResendPasswordResult(resendPassword, activity));
                } catch (ConnectivityException e) {
                    // The warning uses the handler-based variant because this code is not on the
                    // UI thread.
                    activity.showConnectivityWarningUsingHandler(e.getCode());
                }
            }
        });
    }

    private static void onMainMenuItemClicked(BaseKickitoutActivity activity, View animatedView, Dialog dialog,
            View view) {
        // The dialog closes only after the animation has finished.
        GUITools.playAnimationThenRun(activity, animatedView, 2130772019, dialog::dismiss);
    }

    private static void onNewPlayerDialogCloseClicked(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onNewPlayerDetailsClicked(BaseKickitoutActivity activity, Player player, Dialog dialog,
            View view) {
        // The dialog is dismissed after the activity starts, so it is gone when the user comes
        // back.
        activity.startActivity(new Intent(activity, PlayerDetailActivity.class).putExtra("playerId", player.getId()));
        dialog.dismiss();
    }

    private static void onPlayedMatchesTodayHintClosed(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onLookVariantClicked(BaseKickitoutActivity activity,
            PlayerLookVariant variant, OnStringChangeListener listener, Dialog dialog, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            listener.onChangeString(Integer.toString(variant.getVariant()));
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress dialog: " + e.getLocalizedMessage());
        }
    }

    private static void addLookVariantViews(List variants, Dialog dialog, int playerId,
            BaseKickitoutActivity activity, FlowLayout layout, OnStringChangeListener listener) {
        for (PlayerLookVariant variant : (List<PlayerLookVariant>) variants) {
            Bitmap bitmap = FaceBitmapProducer.faceSmallUncached(dialog.getContext(), playerId, variant.getFace(),
                    activity.getTeam().get("color1"), activity.getTeam().get("color2"));
            ImageView faceView = new ImageView(dialog.getContext());
            faceView.setImageBitmap(bitmap);
            // Each face is added at its bitmap's own pixel size.
            layout.addView(faceView, bitmap.getWidth(), bitmap.getHeight());
            faceView.setOnClickListener(v -> onLookVariantClicked(activity, variant, listener,
                    dialog, v));
        }
    }

    private static void loadLookVariants(int playerId, BaseKickitoutActivity activity, Dialog dialog,
            FlowLayout layout, OnStringChangeListener listener) {
        try {
            // At most 24 look variants are requested. The network call runs here and only adding
            // the views is posted to the UI thread.
            List<PlayerLookVariant> playerLookVariants = PlayerCsvWebservice.getInstance().getPlayerLookVariants(playerId, 24);
            activity.runOnUiThread(() -> addLookVariantViews(playerLookVariants, dialog, playerId,
                    activity, layout, listener));
        } catch (ConnectivityException e) {
            activity.showConnectivityWarningUsingHandler(e.getCode());
        }
    }

    private static void onHairdresserCloseClicked(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onRenamePlayerCancelClicked(Dialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onRenamePlayerConfirmClicked(BaseKickitoutActivity activity,
            OnStringChangeListener listener, EditText firstNameText, EditText lastNameText, Dialog dialog, View view) {
        GUITools.playButtonAnim(activity, view);
        try {
            // First and last name are joined with a comma, so a comma inside a name cannot be told
            // apart from the separator.
            listener.onChangeString(firstNameText.getText().toString().trim() + "," + lastNameText.getText().toString().trim());
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress dialog: " + e.getLocalizedMessage());
        }
    }

    // sorts players by descending game quality at the given position
    private static int compareGameQualityDescending(BaseKickitoutActivity activity, Vector2 position, Player player,
            Player otherPlayer) {
        long offset = 0;
        // offset is always 0, so each player's quality is simply rounded. The result is the other
        // player's value minus this one's, which gives descending order; for qualities 72.6 and
        // 68.2 it gives 68 - 73 = -5, so the first player comes first.
        int quality = (int) (Math.round(PlayerQCalculator.calculatePlayerGameQuality(activity, player, position)) + offset);
        return (int) (offset + Math.round(PlayerQCalculator.calculatePlayerGameQuality(activity, otherPlayer, position))) - quality;
    }

    private static int comparePlayerPosition(Player player, Player otherPlayer) {
        String[] positions = Settings.PLAYER_POSITIONS;
        // Players are ordered by where their position appears in Settings.PLAYER_POSITIONS. A
        // position that is not listed gets index -1 and sorts first.
        return Arrays.asList(positions).indexOf(player.getPlayerPosition())
                - Arrays.asList(positions).indexOf(otherPlayer.getPlayerPosition());
    }

    private static void onScenarioStartOver(BaseKickitoutActivity activity, Dialog dialog) {
        try {
            // dismiss is skipped if startOver throws; the exception is only logged.
            activity.startOver();
            dialog.dismiss();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
        }
    }

    private static void onScoutSearchCloseClicked(KioDialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception e) {}
    }

    private static void onScoutsOfferListCloseClicked(KioDialog dialog, View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void onScoutsOfferListBackClicked(KioDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void onScoutsOfferPlayerClicked(KioDialog dialog, BaseKickitoutActivity activity,
            View view) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The tapped view must carry its Player under this tag; a view without it fails at
        // player.getId().
        Player player = (Player) view.getTag(2131296548);
        Intent intent = new Intent(activity, PlayerDetailActivity.class);
        intent.setAction(PlayerDetailActivity.PlayerDetailMode.PLM_FOREIGN_PLAYER.name());
        intent.putExtra("playerId", player.getId());
        intent.putExtra("playerAuctionFactor", player.getAuctionFactor());
        activity.startActivity(intent);
    }

    private static void updateScoutsTransferList(TransferListAdapter adapter, List players) {
        adapter.setMasterTransferlistPart(players);
    }
}
