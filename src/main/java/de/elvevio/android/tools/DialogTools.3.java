package de.elvevio.android.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.BeforeMatchActivity;
import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.adapter.PlayerListAdapter;
import de.elvevio.android.kickitout.adapter.SpecialistsAdapter;
import de.elvevio.android.kickitout.adapter.TransferListAdapter;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.ui.BuddyViewProvider;
import de.elvevio.android.kickitout.ui.ClanViewProvider;
import de.elvevio.android.kickitout.view.ParticleView;
import de.elvevio.android.kickitout.view.SmallFBSpinner;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DialogTools {

    public static int DLG_THEME;

    private static Dialog dlgBuddyInvitation;

    private static void loadScoutOffers(final BaseKickitoutActivity activity, InventoryEntity entity, final TransferListAdapter listAdapter) {

        final List result = activity.getScoutOffers(entity.getId());

        // getScoutOffers is expected to run off the UI thread; the adapter is filled only on the
        // UI thread.
        activity.runOnUiThread(() -> fillScoutOffers(listAdapter, result));

    }

    private static void finishSecretaryDialog(BaseKickitoutActivity activity, Dialog dlg, View v) {
        GUITools.playButtonAnim(activity, v);
        try {
            dlg.dismiss();
            // Tutorial progress is advanced only after a successful dismiss; any failure in either
            // step is logged and ignored.
            activity.getTutorialManager().doTutorialProgress();
        } catch (Exception e) {
            Log.w("DialogTools", "Exception during progress tutorialDialog: " + e.getLocalizedMessage());
        }
    }

    private static void dismissScenarioDialog(KioDialog dlg, View v) {
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    private static void registerForScenario(KioDialog dlg, BaseKickitoutActivity activity, Button btnReady, Scenario scenario, View v) {
        EditText editName = (EditText) dlg.findViewById(2131296402);
        GUITools.removeUnallowedChars(editName);
        String name = editName.getText().toString().trim();
        // Names shorter than 8 characters after trimming and after removeUnallowedChars are
        // rejected with a warning, and the dialog stays open for correction.
        if (name.length() < 8) {
            showWarning(activity, activity.getResources().getString(2131691437));
            return;
        }

        // The spinner named color2 feeds color1 and the one named color1 feeds color2; the names
        // are swapped, but the value order passed to tryToRegister depends on this pairing, so
        // changing it swaps the team colors.
        SmallFBSpinner scenarioColor2Spinner = (SmallFBSpinner) dlg.findViewById(2131297381);
        String color1 = Settings.COLORS[scenarioColor2Spinner.getSelection()];

        SmallFBSpinner scenarioColor1Spinner = (SmallFBSpinner) dlg.findViewById(2131297380);
        String color2 = Settings.COLORS[scenarioColor1Spinner.getSelection()];

        SmallFBSpinner nationalitySpinner = (SmallFBSpinner) dlg.findViewById(2131297382);
        String nationality = Settings.COUNTRIES[nationalitySpinner.getSelection()];

        SmallFBSpinner scenarioDifficultySpinner = (SmallFBSpinner) dlg.findViewById(2131297383);
        int difficulty = scenarioDifficultySpinner.getSelection();

        // The ready button is disabled before registering so a second tap cannot start a second
        // registration; tryToRegister receives the button and is the only code here that could
        // re-enable it.
        btnReady.setEnabled(false);

        activity.tryToRegister(btnReady, editName, name, color1, color2, nationality, difficulty, "", scenario.getId(), KickItOutApplication.getInstance().getAndroidId(), LoginTokenProvider.get());

        dlg.dismiss();
    }

    private static void dismissSurprisePack(Dialog dlg, View v) {
        dlg.dismiss();
    }

    private static void dismissTacticalSetup(Dialog dlg, View v) {
        dlg.dismiss();
    }

    private static void showTacticalSetupImage(ImageView imageView, BitmapDrawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    private static void loadTacticalSetupImage(Activity activity, ImageView imageView, String url) {
        BitmapDrawable image = ImageDownloader.getDownloadedImage(activity.getResources(), url);
        // The image is downloaded on the calling thread, and only setting it on the view is posted
        // to the UI thread.
        activity.runOnUiThread(() -> showTacticalSetupImage(imageView, image));
    }

    public static void showAchievementDialog(final BaseKickitoutActivity activity, String title, Drawable image, String topList, String level, long recordId) {
        String[] topListTypes = Settings.TOP_LIST_TYPES;
        activity.getTeam().getId();

        final KioDialog dlg = new KioDialog(activity, DLG_THEME);
        dlg.setContentView(2131493122);
        GUITools.setTypefaceByTag(dlg.findViewById(2131297115));
        dlg.setCanceledOnTouchOutside(true);

        final TextView text = (TextView) dlg.findViewById(2131297483);
        text.setText(title);

        final ImageView thumb = (ImageView) dlg.findViewById(2131297076);
        thumb.setImageDrawable(image);

        ParticleView particleView = (ParticleView) dlg.findViewById(2131297249);

        // Team colors are forced fully opaque by setting the alpha byte, e.g. 0x00FF8800 becomes
        // 0xFFFF8800, so the particles never draw transparent.
        int color1 = new RGB(activity.getTeam().get("color1")).toInt() | 0xff000000;
        int color2 = new RGB(activity.getTeam().get("color2")).toInt() | 0xff000000;
        particleView.setColor1(color1);
        particleView.setColor2(color2);

        particleView.fireworks();

        Button closeButton = (Button) dlg.findViewById(2131296308);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                dlg.dismiss();
            }
        });

        dlg.show();

    }

    public static void showBuddyInvitation(final BaseKickitoutActivity activity, final Team buddy, boolean sent) {

        final Dialog dialog = new Dialog(activity, DLG_THEME);
        dialog.setContentView(2131492934);

        final TextView title = (TextView) dialog.findViewById(2131297483);

        GUITools.setTypefaceRegular(title, activity.getAssets());
        String format;
        if (sent) {
            format = activity.getResources().getString(2131690477);
            // Only a sent invitation is remembered in the static field, so it can be reached after
            // this method returns; a received one clears the field so a stale sent dialog is not
            // kept.
            dlgBuddyInvitation = dialog;
        } else {
            format = activity.getResources().getString(2131690475);
            dlgBuddyInvitation = null;
        }

        title.setText(format.replace("$n", buddy.getName()));


        View root = dialog.findViewById(2131297115);
        root.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

        final ProgressBar pb = (ProgressBar) dialog.findViewById(2131296524);
        pb.setMax(30);
        pb.setProgress(0);

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int progress = pb.getProgress();
                pb.setProgress(progress + 1);
                // The counter reads the value before incrementing, so the bar shows 31 ticks
                // (about 31 seconds) before the dialog closes; pb.setMax(30) caps the visible bar
                // at full while the last tick runs.
                if (progress >= 30) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
                    }
                    return;
                }
                handler.postDelayed(this, 1000);
            }
        }, 1000);

        final Button btnPlay = (Button) dialog.findViewById(2131296308);
        btnPlay.setVisibility(sent ? View.GONE : View.VISIBLE);
        GUITools.setTypeface(btnPlay, activity.getAssets());
        btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GUITools.playButtonAnim(activity, view);
                // A friendly can only be started with exactly 11 players in the setup; any other
                // count shows a warning and leaves the dialog open.
                if (MyPlayersHolder.getInstance().countSetupPlayers() != 11) {
                    showWarning(activity, activity.getString(2131690642));
                    return;
                }
                doWithProgressDialog(activity, activity.getString(2131691422), new Runnable() {
                    @Override
                    public void run() {
                        activity.registerForFriendlyWithBuddy(buddy.getId());
                        Intent intent = new Intent(activity, BeforeMatchActivity.class);
                        // The dialog is dismissed before the next activity starts so it is not
                        // left attached to this window.
                        dialog.dismiss();
                        activity.startActivity(intent);
                    }
                });
            }
        });

        final Button btnDecline = (Button) dialog.findViewById(2131296278);
        btnDecline.setVisibility(sent ? View.GONE : View.VISIBLE);
        GUITools.setTypeface(btnDecline, activity.getAssets());

        btnDecline.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                GUITools.playButtonAnim(activity, view);
                // Declining is posted to the handler rather than run directly; any failure while
                // sending or dismissing is logged instead of crashing.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.sendGenericMessage(buddy.getId(), "FRIENDLY_OFFER_DENIED", "");
                            dialog.dismiss();
                        } catch (Exception e) {
                            Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
                        }
                    }
                });
            }
        });

        // show() can throw when the activity is already finishing; the exception is swallowed so
        // the caller is unaffected.
        try {
            dialog.show();
        } catch (Exception e) {
            // when this happens during premature closing of the activity, just ignore it
        }

    }

    public static void showChallengeProgressToast(final BaseKickitoutActivity activity, int percentage) {

        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            View layout = inflater.inflate(2131493168,
                    null);

            GUITools.setTypefaceByTag(layout);
            GUITools.scaleViewAndChildren(layout);

            TextView text = (TextView) layout.findViewById(2131297483);
            text.setText(activity.getString(2131689721) + ": " + percentage + "%");


            ImageView image = (ImageView) layout.findViewById(2131297076);
            image.setImageResource(2131231103);

            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            Log.w("KiO", "could not show icon toast because of exception " + e.getMessage());
        }

    }

    public static void showChallengeSuccessDialog(final BaseKickitoutActivity activity, String tag) {

        showSuccessDialog(activity, activity.getString(2131689722) + " " + GUITools.addFontTagHighlight(tag), 2131231103);
    }

    public static void showChatDialog(final BaseKickitoutActivity activity, String opponent, final String matchId, final boolean isEnabled, final boolean isOpponentClosed, final boolean showSystemMsg) {

        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492919);
        // The window resizes for the soft keyboard so the input and send button stay visible while
        // typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        GUITools.setTypefaceByTag(dialog.findViewById(2131297115));
        dialog.findViewById(2131297115).requestFocus();

        final android.widget.TextView txtChatPartner = (android.widget.TextView) dialog.findViewById(2131296846);
        final ViewGroup viewContainer = (ViewGroup) dialog.findViewById(2131296885);
        viewContainer.removeAllViews();
        fetchChat(activity, matchId, isEnabled, isOpponentClosed, showSystemMsg, viewContainer, null, null);

        txtChatPartner.setText(opponent);

        dialog.findViewById(2131296348).setOnClickListener(v -> onChatSendClicked(dialog, activity, matchId, isEnabled, isOpponentClosed, showSystemMsg, viewContainer, v));
        dialog.findViewById(2131296872).setOnClickListener(v -> closeChatDialog(activity, dialog, v));

        // The chat dialog registers itself as the activity's message listener so incoming messages
        // refresh the open conversation.
        activity.setOnChatMessageListener(unreadMessages -> onChatMessageReceived(dialog, activity, matchId, isEnabled, isOpponentClosed, showSystemMsg, viewContainer, unreadMessages));

        dialog.show();

    }

    public static void showChooseBuddiesDialog(final BaseKickitoutActivity activity, final Runnable runnable, List<TeamBuddy> buddies) {
        final Dialog dlg = new KioDialog(activity, DLG_THEME);
        dlg.setContentView(2131492920);

        ViewGroup listView = (ViewGroup) dlg.findViewById(2131296885);

        for (TeamBuddy buddy : buddies) {
            // Only buddies not yet marked as checked in the cache are listed; the continue button
            // runs the callback even when the list is empty.
            if (!BuddiesCache.getInstance().isBuddyChecked((int) buddy.getBuddyId())) {
                //show in dialog
                View buddyLayout = activity.getLayoutInflater().inflate(2131492903, null);
                new BuddyViewProvider(activity.getTeam(), buddy, true, false, null).fillView(buddyLayout);
                listView.addView(buddyLayout);
            }
        }


        View btnContinue = dlg.findViewById(2131296308);
        btnContinue.setOnClickListener(new AnimatedButtonListener(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before the dialog is dismissed.
                runnable.run();
                dlg.dismiss();
            }
        }));


        dlg.show();

    }

    public static void showChoosePlayerDialog(final BaseKickitoutActivity activity, String title, final AdapterView.OnItemClickListener listener, PlayerFilter filter) {

        // An empty filtered list shows a warning instead of an empty dialog.
        List<Player> players = MyPlayersHolder.getInstance().getCachedPlayersFiltered(filter);
        if (players.isEmpty()) {
            showWarning(activity, title + " - " + activity.getString(2131690634));
            return;
        }
        final Dialog dlg = new KioDialog(activity, DLG_THEME);
        dlg.setContentView(2131492922);
        dlg.setCanceledOnTouchOutside(true);
        final View root = dlg.findViewById(2131297115);
        GUITools.setTypefaceByTag(root);

        root.startAnimation(AnimationUtils.loadAnimation(activity, 2130772002));

        if (title != null) {
            android.widget.TextView txtTitle = (android.widget.TextView) dlg.findViewById(2131297491);
            txtTitle.setText(title);
        }

        final ListView list = (ListView) dlg.findViewById(2131297136);
        final PlayerListAdapter adapter = new PlayerListAdapter(activity, 2131493119, players);
        adapter.setPlayers(players);
        adapter.setPos("ALL", new Comparator<Player>() {
            @Override
            public int compare(Player player, Player t1) {
                int p1 = Arrays.asList(Settings.PLAYER_POSITIONS).indexOf(player.getPlayerPosition());
                int p2 = Arrays.asList(Settings.PLAYER_POSITIONS).indexOf(t1.getPlayerPosition());
                // Players are sorted by descending index in PLAYER_POSITIONS, then by descending Q
                // within the same position; an unknown position gets index -1 and sorts last.
                return p1 != p2 ? p2 - p1 : t1.getQ() - player.getQ();
            }
        });
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is expected to tag each row view with its position under this key;
                // the unboxing cast throws if the tag is missing.
                int pos = (Integer) v.getTag(2131296548);
                // The position is passed as the item id argument while the position argument is
                // always 0, so listeners must read the id, not the position.
                listener.onItemClick(list, v, 0, pos);
                dlg.dismiss();
            }
        });

        View btn = dlg.findViewById(2131296872);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    dlg.dismiss();
                } catch (Exception e) {
                }

            }
        });


        try {
            dlg.show();
        } catch (Exception e) {
            // when this happens during premature closing of the activity, just ignore it
        }
    }

    public static void showChooseSpecialistDialog(final BaseKickitoutActivity activity, long playerId, final OnStringChangeListener listener) {

        // findCachedPlayer may find no player for the id; the following getPlayerPosition call
        // would then fail, so callers must pass an id of a cached player.
        Player player = MyPlayersHolder.getInstance().findCachedPlayer((int) playerId);

        final List<String> specialists = new ArrayList<String>();
        for (String spec : Settings.SPECIALIST_POSITIONS) {
            // Specialist entries are expected as "POSITION/NAME"; only entries for the player's
            // position are kept, with the part after the slash, e.g. "ST/Target" gives "Target",
            // and names in LIMITED_SPECIALISTS are left out.
            if (spec.startsWith(player.getPlayerPosition())) {
                String positionSpecialist = spec.substring(spec.indexOf('/') + 1);
                if (!Arrays.asList(Settings.LIMITED_SPECIALISTS).contains(positionSpecialist)) {
                    specialists.add(positionSpecialist);
                }
            }
        }


        final KioDialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492921);

        ListView list = (ListView) dialog.findViewById(2131297136);
        list.setAdapter(new SpecialistsAdapter(activity, 2131493153, specialists));
        list.setOnItemClickListener((adapterView, view, i, l) -> onSpecialistChosen(listener, specialists, dialog, adapterView, view, i, l));

        View root = dialog.findViewById(2131297115);
        root.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
        // The close button listener is attached after show(); it only takes effect once this
        // method returns on the UI thread, so no tap is lost.
        dialog.show();

        View btnClose = dialog.findViewById(2131296872);
        btnClose.setOnClickListener(v -> closeSpecialistDialog(activity, dialog, v));
    }



    public static void showClanDetailsDialog(final BaseKickitoutActivity activity, final Clan clan) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492923);
        dialog.setCanceledOnTouchOutside(true);
        final View root = dialog.findViewById(2131297115);

        GUITools.setTypefaceByTag(root);

        View btnClose = root.findViewById(2131296872);
        btnClose.setOnClickListener(v -> dismissClanDetails(dialog, v));

        ClanViewProvider clanDetailsProvider = new ClanViewProvider(activity, clan, null, 0);
        clanDetailsProvider.fillView(root);

        final ViewGroup members = (ViewGroup) root.findViewById(2131296858);
        members.removeAllViews();
        // Members and entities load in the background; their containers are cleared first so a
        // reused layout never shows entries from a previous clan.
        activity.executeInBackground(() -> loadClanMembers(clan, activity, dialog, members));

        final ViewGroup entityContainer = (ViewGroup) root.findViewById(2131296857);
        entityContainer.removeAllViews();
        activity.executeInBackground(() -> loadClanEntities(clan, activity, entityContainer));

        root.findViewById(2131296392).setVisibility(clan.isOpen() ? View.GONE : View.VISIBLE);
        // Applying is offered only when the own team has no clan and this clan is open.
        root.findViewById(2131296264).setVisibility(
                (TextUtils.isEmpty(activity.getTeam().getClan()) && clan.isOpen()) ? View.VISIBLE : View.GONE);
        // Leaving is offered only to members of this clan who are not its founder.
        root.findViewById(2131296301).setVisibility(
                (clan.getAbbreviation().equals(activity.getTeam().getClan())
                        && clan.getFounder() != activity.getTeam().getId()) ? View.VISIBLE : View.GONE);
        root.findViewById(2131296264).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = activity.getString(2131689607) + " - " + clan.getAbbreviation() + "?";
                showYesNoDialog(activity, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doWithProgressDialog(activity, activity.getString(2131689607), () -> {
                            try {
                                // The dialog closes and the confirmation is shown only when the
                                // server accepts the application; a false result or a connectivity
                                // error leaves the dialog open without a message.
                                if (TeamCsvWebservice.getInstance().applyForMembership(LoginTokenProvider.get(), clan.getAbbreviation(), clan.getFounder(), activity.getTeam().getId(), activity.getMyTeamName(), activity.getTeam().getPrestige())) {
                                    // The web call runs off the UI thread, so dismissing and
                                    // showing dialogs must be posted back to it.
                                    activity.runOnUiThread(() -> {
                                        dialog.dismiss();
                                        DialogTools.showDialog(activity, 2131690509, 2131231122);
                                    });
                                }
                            } catch (ConnectivityException e) {
                            }
                        });

                    }
                }, null);
            }
        });

        root.findViewById(2131296301).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = activity.getString(2131690408) + ": " + clan.getAbbreviation() + "?";
                showYesNoDialog(activity, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doWithProgressDialog(activity, activity.getString(2131690408) + "...", new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The clan dialog closes only if leaving does not throw; a
                                    // connectivity error is silently ignored and the dialog stays.
                                    TeamCsvWebservice.getInstance().leaveClan(LoginTokenProvider.get());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                        }
                                    });
                                } catch (ConnectivityException e) {

                                }

                            }
                        });

                    }
                }, null);


            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            // when this happens during premature closing of the activity, just ignore it
        }
    }

    public static void showClanFoundationDialog(final BaseKickitoutActivity activity, final OnStringChangeListener listener) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492924);
        dialog.setCanceledOnTouchOutside(true);
        final View root = dialog.findViewById(2131297115);
        EditText abbr = (EditText) dialog.findViewById(2131296852);
        // The clan abbreviation is forced to upper case as it is typed.
        abbr.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        GUITools.setTypefaceByTag(root);

        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

        root.startAnimation(fadeIn);

        Button button = (Button) dialog.findViewById(2131296278);
        GUITools.setTypeface(button, activity.getAssets());
        button.setOnClickListener(v -> cancelClanFoundation(dialog, v));

        Button btn = (Button) dialog.findViewById(2131296308);
        GUITools.setTypeface(btn, activity.getAssets());
        btn.setOnClickListener(v -> confirmClanFoundation(activity, dialog, listener, v));

        try {
            dialog.show();
        } catch (Exception e) {
            // when this happens during premature closing of the activity, just ignore it
        }
    }

}
