/*
 * Turns the use of an inventory item into a type-specific flow, chosen by the item's type name.
 * Most flows first show a dialog (player chooser, kit designer, country picker, name entry or clan
 * foundation), then activate the item through the owning activity inside a runnable passed to its
 * executeInBackground method, and pass the integer result to an ActivationListener. Some flows
 * also act on a positive result: they expire the cached team, reload it, refresh the inventory or
 * drop cached face bitmaps so that the UI shows the change. The activity given to the constructor
 * is the only state, and every dialog, background task and activation call goes through it.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.InventoryItemVisualizer;
import de.elvevio.android.tools.OnKitChangeListener;
import de.elvevio.android.tools.OnStringChangeListener;
import de.elvevio.android.tools.PlayerFilter;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Arrays;
import java.util.List;

public class InventoryEntityActivator {
    /**
     * Host activity; it provides dialogs, runOnUiThread, executeInBackground,
     * activateInventoryEntity, loadTeam and the current team.
     */
    BaseKickitoutActivity activity;
    public InventoryEntityActivator(BaseKickitoutActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when an inventory entity is to be used on a chosen player
     */
    public interface PlayerActivationListener {
        /**
         * The player id is the row id of the clicked entry in the player chooser, passed on as a
         * long without conversion.
         */
        void onActivated(InventoryEntity ie, long playerId);
    }

    /**
     * Called with the result of activating an inventory entity
     */
    public interface ActivationListener {
        /**
         * The kit design, relocation, rename, hairdresser and stadium flows treat av greater than
         * zero as success; the kit design flow reports 0 when the web service is unreachable, and
         * the tablet tournament dialog reports 1.
         */
        void onActivated(InventoryEntity ie, int av);
    }


    /**
     * Activates the item with numeric value 0 and the clan name typed into the foundation dialog;
     * the result is passed to the listener whatever it is.
     */
    private void useClanFoundationItem(final InventoryEntity ie, final ActivationListener listener) {
        final BaseKickitoutActivity activity = this.activity;
        DialogTools.showClanFoundationDialog(activity, new OnStringChangeListener() {
            @Override
            public void onChangeString(final String clanFoundationString) {
                activity.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        int result = activity.activateInventoryEntity(ie, 0, true, clanFoundationString);
                        listener.onActivated(ie, result);
                    }
                });
            }
        });
    }

    /**
     * Each row id from the chooser becomes the numeric value for useGenericItem, so the item's
     * "opt1" value is sent as its string argument.
     */
    private void useGenericItemWithPlayer(final InventoryEntity ie, final ActivationListener listener, PlayerFilter filter) {
        BaseKickitoutActivity activity = this.activity;
        DialogTools.showChoosePlayerDialog(activity, InventoryItemVisualizer.getName(activity, ie.getPhysicalEntityType()),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The long row id is narrowed to int here, unlike in useItemWithPlayer.
                        useGenericItem((int)id, ie, listener);
                    }
                }, filter);
    }

    /**
     * Only picks the player; activating the item is left to the PlayerActivationListener, which
     * gets the long id unchanged.
     */
    private void useItemWithPlayer(final InventoryEntity ie, final PlayerActivationListener listener, PlayerFilter filter) {
        BaseKickitoutActivity activity = this.activity;
        DialogTools.showChoosePlayerDialog(activity, InventoryItemVisualizer.getName(activity, ie.getPhysicalEntityType()), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onActivated(ie, id);
            }
        }, filter);
    }

    /**
     * Unlike the other flows, this one calls the team web service directly with the login token
     * instead of activateInventoryEntity.
     */
    private void useKitDesignItem(final InventoryEntity ie, final ActivationListener listener) {
        DialogTools.showKitDesignDialog(activity, new OnKitChangeListener() {
            @Override
            public void onChangeKit(final String color1, final String color2, final int emblemIndex) {
                activity.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("KiO", "changing kit design to "+color1+"/"+color2+", emblem "+emblemIndex);
                            int retVal = TeamCsvWebservice.getInstance().changeKitDesign(LoginTokenProvider.get(), color1, color2, emblemIndex);
                            if (retVal>0) {
                                // After a successful change the team is expired and reloaded, and
                                // the cached face bitmap of each held player is dropped. An
                                // UPDATE_UI event is then queued so the screens are redrawn with
                                // the new kit.
                                MyTeamHolder.getInstance().expire();
                                activity.loadTeam();
                                for (Player p : MyPlayersHolder.getInstance().getPlayers())
                                    FaceBitmapProducer.removeFromCache(p.getId());
                                EventMessageQueue.getInstance().enqueue(EventType.UPDATE_UI);
                            }
                            listener.onActivated(ie, retVal);
                        } catch (ConnectivityException e) {
                            // A connectivity failure is reported as result 0, so the listener
                            // still hears back once. Other exceptions are not caught here.
                            listener.onActivated(ie, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the country code chosen in the dialog with numeric value 0; on success the team is
     * expired and reloaded, since its data changed.
     */
    private void useRelocationItem(final InventoryEntity ie, final ActivationListener listener) {
        DialogTools.showCountryChangeDialog(activity, new OnStringChangeListener() {
            @Override
            public void onChangeString(final String cc) {
                activity.executeInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("KiO", "relocating to "+cc);
                        int av = activity.activateInventoryEntity(ie, 0, true, cc);
                        if (av>0) {
                            MyTeamHolder.getInstance().expire();
                            activity.loadTeam();
                        }
                        listener.onActivated(ie, av);
                    }
                });
            }
        });
    }

    /**
     * Looks up the Restaurant entity from the cached inventory and hands both entities to the
     * activity's own secretary flow on the UI thread.
     */
    private void useSecretary(final InventoryEntity ie, ActivationListener listener) {
        final InventoryEntity restaurant = CachedInventory.getInstance().findInventoryEntityByType("Restaurant");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.useSecretary(ie, restaurant);
            }
        });
    }

    /**
     * Reads the filled buddies off the UI thread, then opens the tournament UI on it. On a tablet
     * the dialog reports result 1 when its callback runs; on other devices
     * OrganizeTournamentActivity is started and no result is reported here.
     */
    private void useTournamentTicket(final InventoryEntity entity, final ActivationListener listener) {
        activity.executeInBackground(new Runnable() {

            @Override
            public void run() {
                final List<TeamBuddy> filledBuddies = BuddiesCache.getInstance().getFilledBuddies();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isTablet()) {
                            DialogTools.showOrganizeTournamentDialog(activity, new Runnable() {
                                @Override
                                public void run() {
                                    listener.onActivated(entity, 1);
                                }
                            }, filledBuddies);
                        } else {
                            activity.startActivity(new Intent(activity, OrganizeTournamentActivity.class));
                        }
                    }
                });

            }
        });

    }
    /**
     * The first group of branches compares the entity's "pet" value, the later ones
     * getPhysicalEntityType(); the first match wins. av and strValue are used only for Building
     * Site, and any unmatched type is activated generically with numeric value -1.
     */
    public void activate(final InventoryEntity ie, final ActivationListener listener, int av, String strValue) {
        String typeName = ie.get("pet");
        if ("Kit Design".equals(typeName))
            useKitDesignItem(ie, listener);
        else if ("Relocation".equals(typeName))
            useRelocationItem(ie, listener);
        else if ("Rename".equals(typeName))
            useRenameItem(ie, listener);
        else if ("Rename Stadium".equals(typeName))
            useRenameStadiumItem(ie, listener);
        else if ("Secretary".equals(typeName))
            useSecretary(ie, listener);
        else if ("Tournament Ticket".equals(typeName))
            useTournamentTicket(ie, listener);
        else if ("Building Site".equals(typeName))
            useItemWithValues(ie, av, strValue, listener);
        else if ("Crystal Ball".equals(typeName))
            useGenericItemWithPlayer(ie, listener, new PlayerFilter() {
                @Override
                public boolean visible(Player p) {
                    // visible decides which players the chooser lists, and available is true for
                    // everyone. A Crystal Ball lists only players that can still improve.
                    return p.canImprove();
                }

                @Override
                public boolean available(Player p) {
                    return true;
                }
            });
        else if ("Specialist Eraser".equals(typeName))
            useGenericItemWithPlayer(ie, listener, new PlayerFilter() {
                @Override
                public boolean visible(Player p) {
                    // Only players who already have a specialist (anything but "NONE") are listed
                    // for erasing.
                    return !"NONE".equals(p.getSpecialist());
                }

                @Override
                public boolean available(Player p) {
                    return true;
                }
            });
        else if ("Prolongation".equals(typeName))
            useGenericItemWithPlayer(ie, listener, new PlayerFilter() {
                @Override
                public boolean visible(Player p) {
                    // Lists players aged 36 or younger who resign at their next birthday; a
                    // 37-year-old is never listed.
                    return p.getAge()<=36 && p.resignsNextBirthday();
                }

                @Override
                public boolean available(Player p) {
                    return true;
                }
            });
        else if ("Magic Shoes".equals(typeName))
            useGenericItemWithPlayer(ie, listener, new PlayerFilter() {
                @Override
                public boolean visible(Player p) {
                    // Players whose foot is already "BOTH" are hidden.
                    return !"BOTH".equals(p.getFoot());
                }

                @Override
                public boolean available(Player p) {
                    return true;
                }
            });
        else if ("Boost".equals(typeName))
            useGenericItemWithPlayer(ie, listener, new PlayerFilter() {
                @Override
                public boolean visible(Player p) {
                    // The subtype narrows the list before the final check. Silver hides Q above 60
                    // (61 hidden, 60 shown), enlightenment hides Q above PLAYER_MAX_Q and players
                    // who are not superstitious, and protein hides superstitious players. Any
                    // other subtype only applies the final rule that players who can still improve
                    // are hidden.
                    if ("silver".equals(ie.getSubtype()) && p.getQ()>60)
                        return false;
                    if ("enlightenment".equals(ie.getSubtype()) && (p.getQ()> Settings.PLAYER_MAX_Q || !p.isSuperstitious()))
                        return false;
                    if ("protein".equals(ie.getSubtype()) && p.isSuperstitious())
                        return false;
                    return !p.canImprove();
                }

                @Override
                public boolean available(Player p) {
                    return true;
                }
            });
        else if ("Hairdresser".equals(ie.getPhysicalEntityType()))
            useHairdresserItem(ie, listener);
        else if ("Rename Player".equals(ie.getPhysicalEntityType()))
            useRenamePlayerItem(ie, listener);
        else if ("Specialist Training".equals(ie.getPhysicalEntityType())) {
            // A subtype found (upper-cased) in SPECIALISTS goes straight to a player chooser;
            // "select" lets the user pick the specialist; any other subtype is activated
            // generically with -1.
            if (Arrays.asList(Settings.SPECIALISTS).contains(ie.getSubtype().toUpperCase()))
                DialogTools.showChoosePlayerDialog(activity, InventoryItemVisualizer.getName(activity, ie.getPhysicalEntityType()), (parent, view, position, id) -> {
                    // Sends the chosen player's id and the upper-cased subtype as the specialist
                    // value.
                    useItemWithValues(ie, id, ie.getSubtype().toUpperCase(), listener);
                }, new PlayerFilter() {
                    @Override
                    public boolean visible(Player p) {
                        if ("NONE".equals(p.getSpecialist())) { // no specialist
                            // An entry matches when it starts with the player's position (a prefix
                            // test) and its text after '/' equals the subtype ignoring case. For a
                            // made-up entry "A/b", a player at position "A" with no specialist is
                            // listed for subtype "B". An entry without '/' is compared whole,
                            // since indexOf gives -1.
                            for (String spec : Settings.SPECIALIST_POSITIONS)
                                if (spec.startsWith(p.getPlayerPosition())) {// correct position
                                    if (ie.getSubtype().equalsIgnoreCase(spec.substring(spec.indexOf('/') + 1)))
                                        return true;
                                }
                        }
                        return false;
                    }

                    @Override
                    public boolean available(Player p) {
                        return true;
                    }
                });
            else if ("select".equalsIgnoreCase(ie.getSubtype())) {
                DialogTools.showChoosePlayerDialog(activity, InventoryItemVisualizer.getName(activity, ie.getPhysicalEntityType()), (parent, view, position, id) -> {
                    // After a player without a specialist is chosen, a second dialog asks for the
                    // specialist, and that value is sent with the player id.
                    DialogTools.showChooseSpecialistDialog(activity, id, (value) -> {
                        useItemWithValues(ie, id, value, listener);
                    });
                }, new PlayerFilter() {
                    @Override
                    public boolean visible(Player p) {
                        return "NONE".equals(p.getSpecialist());
                    }

                    @Override
                    public boolean available(Player p) {
                        return true;
                    }
                });

            }
            else
                useGenericItem(-1, ie, listener);

        }
        else if ("Clan Foundation".equals(ie.getPhysicalEntityType())) {
            // A clan can only be founded when the team's "clan" value is null or empty; otherwise
            // a warning is shown and nothing is activated.
            if (TextUtils.isEmpty(activity.getTeam().get("clan"))) {
                useClanFoundationItem(ie, listener);
            }
            else {
                DialogTools.showWarning(activity, activity.getString(R.string.dlg_msg_cannot_found_clan));
            }
        }
        else {
            useGenericItem(-1, ie, listener);
        }
    }

    /**
     * Sends the given numeric value together with the entity's own "opt1" value, and passes the
     * result on unchanged.
     */
    public void useGenericItem(final int av, final InventoryEntity ie, final ActivationListener listener) {
        activity.executeInBackground(new Runnable() {
            @Override
            public void run() {
                int retVal = activity.activateInventoryEntity(ie, av, true, ie.get("opt1"));
                listener.onActivated(ie, retVal);
            }
        });
    }

    /**
     * uses the hairdresser item on a chosen player
     * @param entity the inventory item to be used
     * @param listener receives the activation result
     */
    public void useHairdresserItem(final InventoryEntity entity, final ActivationListener listener) {
        // Two steps: the player is chosen first, then the hairdresser dialog for that player opens
        // via runOnUiThread. Input that is null or not all digits is dropped, and then the
        // listener is never called.
        useItemWithPlayer(entity, (item, playerId) -> {
            activity.runOnUiThread(() -> {
                DialogTools.showPlayerHairdresserDialog(activity, (int) playerId, (s) -> {
                    if (s != null && TextUtils.isDigitsOnly(s)) {
                        activity.executeInBackground(() -> {

                            int av = activity.activateInventoryEntity(item, playerId, true, s);
                            if (av > 0) {
                                // Only after success is that player's cached face bitmap dropped,
                                // so the new look is drawn next time.
                                FaceBitmapProducer.removeFromCache((int) playerId);
                            }
                            listener.onActivated(item, av);
                        });
                    }
                });
            });
        }, new PlayerFilter() {
            @Override
            public boolean available(Player p) {
                return true;
            }

            @Override
            public boolean visible(Player p) {
                return true;
            }
        });
    }

    /**
     * uses an item with a numeric and a string value
     * @param ie the inventory item to be used
     * @param av the numeric value, e.g. a player id
     * @param strValue the string value
     * @param listener receives the activation result
     */
    public void useItemWithValues(final InventoryEntity ie, final long av, final String strValue, final ActivationListener listener) {
        // Sends av and strValue as they are, with no dialog.
        activity.executeInBackground(new Runnable() {
            @Override
            public void run() {
                int retVal = activity.activateInventoryEntity(ie, av, true, strValue);
                listener.onActivated(ie, retVal);
            }
        });
    }

    public void useRenameItem(final InventoryEntity ie, final ActivationListener listener) {
        final BaseKickitoutActivity activity = this.activity;
        DialogTools.showRenameDialog(activity, new OnStringChangeListener() {
            @Override
            public void onChangeString(final String newName) {
                // Names that are null or shorter than 5 characters (e.g. "Abcd") are dropped
                // silently, with no activation and no listener call.
                if (newName!=null && newName.length()>=5) {
                    activity.executeInBackground(new Runnable() {
                        @Override
                        public void run() {
                            int result = activity.activateInventoryEntity(ie, -1, true, newName);
                            // Only the team cache is expired on success; unlike relocation, no
                            // reload starts here.
                            if (result>0)
                                MyTeamHolder.getInstance().expire();
                            listener.onActivated(ie, result);
                        }
                    });
                }
            }
        });
    }

    public void useRenamePlayerItem(final InventoryEntity entity, final ActivationListener listener) {
        useItemWithPlayer(entity, (item, playerId) -> {
            activity.runOnUiThread(() -> {
                DialogTools.showRenamePlayerDialog(activity, playerId, (s) -> {
                    // Same 5-character minimum as the team rename; the activation result is passed
                    // straight to the listener.
                    if (s != null && s.length()>=5) {
                        activity.executeInBackground(() -> listener.onActivated(item, activity.activateInventoryEntity(item, playerId, true, s)));
                    }
                });
            });
        }, new PlayerFilter() {
            @Override
            public boolean available(Player p) {
                return true;
            }

            @Override
            public boolean visible(Player p) {
                return true;
            }
        });
    }

    protected void useRenameStadiumItem(final InventoryEntity ie, final ActivationListener listener) {
        DialogTools.showRenameStadiumDialog(activity, new OnStringChangeListener() {
            @Override
            public void onChangeString(final String cc) {
                if (cc!=null) {
                    if (cc.length() >= 5) {
                        // Runs the activation under a progress dialog instead of
                        // executeInBackground, and refreshes the inventory from the server after
                        // success.
                        DialogTools.doWithProgressDialog(activity, activity.getString(R.string.dlg_please_wait_renaming_stadium), new Runnable() {
                            @Override
                            public void run() {
                                int av = activity.activateInventoryEntity(ie, 0, true, cc);
                                if (av>0) {
                                    CachedInventory.getInstance().updateInventoryFromServer();
                                }
                                listener.onActivated(ie, av);
                            }
                        });
                    }
                }
            }
        });
    }
}
