package de.elvevio.android.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.elvevio.android.kickitout.AcademyActivity;
import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.CoachActivity;
import de.elvevio.android.kickitout.PlayerDetailActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.ScoutListActivity;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.ShopActivity;
import de.elvevio.android.kickitout.StatsActivity;
import de.elvevio.android.kickitout.TrainingActivity;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.game.OperationsManager;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.ui.OrganizeTournamentController;
import de.elvevio.android.kickitout.ui.PlayerViewProvider;
import de.elvevio.android.kickitout.view.QCircleView;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class DialogTools {

    public static int DLG_THEME;
    private static int seekBarValue = 0;

    public static void showNewsInDialog(final Activity activity, String caption, String message, int playerid, final View.OnClickListener handler) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_messagebox);
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.tv_create_heading);
        GUITools.setTypefaceRegular(title,activity.getAssets());
        title.setText(caption);

        TextView tv = (TextView) dialog.findViewById(R.id.tv_message);
        GUITools.setTypefaceRegular(tv,activity.getAssets());
        tv.setText(message);

        // The player image is only filled for a positive id that is found in the player cache.
        // Otherwise the image view keeps the visibility the layout gives it.
        if(playerid > 0) {
            final Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerid);
            if(player != null) {
                // fill player image
                final ImageView iv = dialog.findViewById(R.id.iv_player2);
                Handler h = new Handler();
                iv.setTag(2131296548, player.getId());
                // Goalkeepers get the two colours swapped compared with field players.
                if("GOAL".equals(player.getPlayerPosition())) {
                    FaceBitmapProducer.fillFaceAsyncMini(activity,iv,h,player.getId(), player.getFace(),player.get("color2"),player.get("color1"));
                }
                else {
                    FaceBitmapProducer.fillFaceAsyncMini(activity,iv,h,player.getId(), player.getFace(),player.get("color1"),player.get("color2"));
                }

                iv.setVisibility(View.VISIBLE);
            }
        }

        Button b = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b,activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller's handler runs before the dialog is dismissed, and a failing dismiss
                // is only logged.
                if(handler!=null)handler.onClick(v);
                try {
                    dialog.dismiss();
                } catch ( Exception e ) {
                    Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
                }
            }
        });
        View cancel = dialog.findViewById(R.id.bt_cancel);
          // The cancel button only appears when a handler is given. Without one it stays invisible
          // with no listener, and OK just closes the dialog.
          cancel.setVisibility(handler==null ? View.INVISIBLE : View.VISIBLE);
        if(handler!=null)
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch ( Exception e ) {
                    Log.w("DialogTools", "Exception during Dialog: " + e.getLocalizedMessage());
                }
            }
        });

        View frame = dialog.findViewById(R.id.layout_frame);
        Animation fadeIn = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        frame.startAnimation(fadeIn);
        // A failing show is ignored, so the dialog just does not appear.
        try {
            dialog.show();
        } catch ( Exception e ) {
        }
    }


    public static void showNotAvailableDueToMissingItemDialog(final BaseKickitoutActivity activity,Class<?> cls){
        int message = 0;
        int icon = 0;
        Intent intent = null;
        // The checks run one after another and none returns early, so if several match, the last
        // one sets the message and icon. If none matches, the message stays 0 and no dialog
        // appears.
        if(cls.equals(ScoutListActivity.class) && !CachedInventory.getInstance().hasScout()){
            intent = new Intent(activity, ShopActivity.class);
            message = R.string.not_available_scout_list_hint;
            icon = R.drawable.icon_scout;
        }
        if(cls.equals(CoachActivity.class) && !CachedInventory.getInstance().hasCoach()){
            intent = new Intent(activity, ShopActivity.class);
            message = R.string.not_available_coach_hint;
            icon = R.drawable.icon_boss;
        }
        if(cls.equals(StatsActivity.class) && !CachedInventory.getInstance().hasArchivist()){
            intent = new Intent(activity, ShopActivity.class);
            message = R.string.not_available_coach_stats;
            icon = R.drawable.icon_archivist;
        }
        if(cls.equals(AcademyActivity.class) && (CachedInventory.getInstance().findInventoryEntityByType("Academy") == null)){
            intent = new Intent(activity, ShopActivity.class);
            message = R.string.not_available_coach_academy;
            icon = R.drawable.icon_academy_35x35;
        }
        if(cls.equals(TrainingActivity.class)){
            if(!CachedInventory.getInstance().hasTrainingRequirements()){
                intent = new Intent(activity, ShopActivity.class);
                message = R.string.not_available_coach_training;
                icon = R.drawable.icon_training;
            }
        }
        if(message > 0) {
            final Intent i = intent;
            showDialog(activity,message,icon,new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Every branch that sets a message also sets the shop intent, so confirming
                    // opens the shop.
                    if(i!=null)activity.startActivity(i);
                }
            });
        }
    }



    public static void showOrganizeTournamentDialog(final BaseKickitoutActivity activity, final Runnable onStart, final List<TeamBuddy> allBuddies) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_create_tournament);
        final OrganizeTournamentController controller = new OrganizeTournamentController(activity, dialog.findViewById(R.id.layout_frame));
        controller.init();
        controller.updateAsync();
        // When the tournament is started, the dialog is closed first and the caller's callback
        // runs after that.
        controller.setOnFinish(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                onStart.run();
            }
        });
        controller.setOnAddBuddies(new Runnable() {
            @Override
            public void run() {
                showChooseBuddiesDialog(activity,new Runnable(){
                    @Override
                    public void run() {
                        // After buddies are chosen, the invited list in this dialog is refreshed
                        // from the controller.
                        controller.fillInvitedBuddies();
                    }
                },allBuddies);
            }
        });

        dialog.show();
    }


    private static void showPackOpenedDialog(BaseKickitoutActivity activity,int pack_id, String message) {
        final KioDialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_pack_opened);
        dialog.setCanceledOnTouchOutside(true);

        TextView title = (TextView) dialog.findViewById(R.id.tv_create_heading);
        GUITools.setTypefaceRegular(title,activity.getAssets());
        title.setText(activity.getString(R.string.popup_pack_opened_heading));


        TextView tv = (TextView) dialog.findViewById(R.id.tv_message);
        GUITools.setTypefaceRegular(tv,activity.getAssets());
        tv.setText(message);


        ImageView iv = dialog.findViewById(R.id.cupone_item_icon);
        Drawable drawable;
            // A pack image is looked up by the name "pack_" plus the id. If no drawable exists, an
            // empty placeholder is shown and the spin-in animation is skipped.
            if((drawable=activity.getDrawable("pack_"+pack_id))!=null){
                iv.setImageDrawable(drawable);
                GUITools.playRotateInAnim(activity,iv);
            }else{
                iv.setImageResource(R.drawable.playerpicture_empty);
            }


        dialog.show();
    }

    public static void showPlayedMatchesTodayHint(BaseKickitoutActivity activity, int matchesPlayed, Team myTeam) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.popup_played_matches_today);
        TextView tv = dialog.findViewById(R.id.tv_message);
        // "$n" in the text is replaced by the number of matches played today.
        tv.setText(activity.getText(R.string.popup_played_matches_today_text).toString().replace("$n",Integer.toString(matchesPlayed)));
        dialog.findViewById(R.id.bt_ok).setOnClickListener(view -> {
            dialog.dismiss();
        });
        dialog.setCanceledOnTouchOutside(true);
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showPlayerChangeToast(BaseKickitoutActivity activity, int playerId, String change) {
        Player player = MyPlayersHolder.getInstance().findCachedPlayer(playerId);
        if(player != null) {
            // The change key is lowercased and prefixed with "playerchange_" to find the message
            // string. If the player is not cached, nothing is shown.
            showPlayerChangeToast(activity, player, activity.getString("playerchange_" + change.toLowerCase()));
        }
    }

    public static void showPutPlayerOnTransferlistDialog(final Context context, final Player player, final OnLongChangeListener onYes) {
        // Players who resign at their next birthday, and players below Q 30 whose quality string
        // has no "+", get only a warning and the listing dialog never opens.
        if(player.resignsNextBirthday() || player.getQ()<30 && !player.getQuality().contains("+")) {
            showWarning(context,context.getResources().getString(R.string.put_on_transferlist_too_bad_warning));
            return;
        }

        final Dialog dialog = new KioDialog(context, DLG_THEME);
        dialog.setContentView(R.layout.dlg_put_on_transferlist);

        TextView tv = dialog.findViewById(R.id.tv_message2);
        tv.setText(Html.fromHtml(GUITools.addFontTagRed(context.getString(R.string.put_on_transferlist_request_confirm)) + " - " + context.getString(R.string.put_on_transferlist_unpayed_fee)));

        SeekBar sb = (SeekBar) dialog.findViewById(R.id.seekBar1);
        sb.setMax(450);
        // The static field is reset each time the dialog opens, so a confirm without touching the
        // bar reports the lowest value of 50, not a value left from an earlier dialog.
        seekBarValue = 0;
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBarValue = progress;
                // percentage of the transfer fee
                long percent = progress+50L;
                player.getTransferFee();
                // The red confirmation text only shows from 250 percent upward, which is progress
                // 200 or more on the bar.
                dialog.findViewById(R.id.tv_message2).setVisibility(percent>=250L?View.VISIBLE:View.INVISIBLE);
                updateTransferlistDialogText(dialog, player, percent * 0.01f, 2131690816);
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        // The initial text uses factor 0.5, which matches progress 0 plus 50 percent, so the label
        // agrees with the bar before the user moves it.
        updateTransferlistDialogText(dialog, player, 0.5, 2131690816);

        GUITools.playRoleInAnim(context, dialog.findViewById(R.id.layout_frame2));
        GUITools.playFadeInAnim(context, dialog.findViewById(R.id.layout_frame));

        Button b = (Button) dialog.findViewById(2131296307);
        GUITools.setTypeface(b, context.getAssets());
        b.setOnClickListener(new AnimatedButtonListener(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(context, v);
                dialog.dismiss();
            }
        }));

        b = (Button) dialog.findViewById(2131296375);
        GUITools.setTypeface(b, context.getAssets());
        b.setOnClickListener(new AnimatedButtonListener(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The same offset of 50 as in the progress listener, so the listener receives a
                // percentage from 50 to 500 and never the raw bar position.
                onYes.onChangeLong(seekBarValue+50);
            }
        }));

        dialog.show();
    }

    public static void showRemovePlayerFromTransferListDialog(final BaseKickitoutActivity activity, final Player player) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492975);

        TextView text = (TextView) dialog.findViewById(R.id.tv_message);
        GUITools.setTypefaceRegular(text, activity.getAssets());
        text.setText(activity.getResources().getString(R.string.cancel_transfer_request_message).replace("$n", player.getName()));


        GUITools.playRoleInAnim(activity, dialog.findViewById(R.id.layout_frame2));
        GUITools.playFadeInAnim(activity, dialog.findViewById(R.id.layout_frame));

        Button b = (Button) dialog.findViewById(2131296307);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                dialog.dismiss();
            }
        });

        b = (Button) dialog.findViewById(2131296375);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                doWithProgressDialog(activity, activity.getResources().getString(R.string.cancel_transferlist_request), new Runnable(){
                    @Override
                    public void run() {
                        ((PlayerDetailActivity) activity).putPlayerOnTransferlist(0L, 0);
                    }
                });
            }
        });

        dialog.show();
    }

    public static void showRenameDialog(final BaseKickitoutActivity activity, final OnStringChangeListener onStringChangeListener) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(2131492929);
        dialog.setCanceledOnTouchOutside(true);

        View layoutFrame =  dialog.findViewById(R.id.layout_frame);
        GUITools.setTypefaceByTag(layoutFrame);
        layoutFrame.startAnimation(AnimationUtils.loadAnimation(activity,android.R.anim.fade_in));

        TextView tv = dialog.findViewById(R.id.hairdresser_player_name);
        tv.setText(activity.getResources().getString(2131690872));

        final EditText et = dialog.findViewById(2131297489);

        Button b = (Button) dialog.findViewById(R.id.bt_cancel);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog!=null)dialog.dismiss();
            }
        });

        b = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                try {
                    // The listener gets the raw text as typed. If it throws, the dialog stays open
                    // and the error is only logged.
                    onStringChangeListener.onChangeString(et.getText().toString());
                    if(dialog!=null)dialog.dismiss();
                } catch ( Exception e ) {
                    Log.w("DialogTools", "Exception during progress searchDialog: " + e.getLocalizedMessage());
                }
            }
        });

        try {
            dialog.show();
        } catch ( Exception e ) {
        }
    }

    public static void showPlayerMatchQInfo(final BaseKickitoutActivity activity,Player player, ImageView playerImg, int bonus) {
        final KioDialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_matchplan_player_info);
        View layoutFrame = dialog.findViewById(R.id.layout_frame);
        Animation fadeIn = AnimationUtils.loadAnimation(activity,android.R.anim.fade_in);
        layoutFrame.startAnimation(fadeIn);

        ImageView img = layoutFrame.findViewById(R.id.iv_player2);
        img.setImageDrawable(playerImg.getDrawable());

        img = layoutFrame.findViewById(R.id.iv_health);
        if(img!=null) {
            // Health bands are checked from the top: exactly 100, then 95..99, 81..94, 30..80, and
            // everything below 30.
            if(player.getHealth()==100)img.setImageResource(R.drawable.icon_health_100);
            else if(player.getHealth()>94)img.setImageResource(R.drawable.icon_health_95);
            else if(player.getHealth()>80)img.setImageResource(R.drawable.icon_health_80);
            else if(player.getHealth()>29)img.setImageResource(R.drawable.icon_health_30);
            else img.setImageResource(R.drawable.icon_health_0);
        }

        QCircleView qv = layoutFrame.findViewById(R.id.q_view);
        // The effective Q is base Q plus bonus, scaled by health as a percentage and rounded; e.g.
        // Q 60, bonus 5 and health 80 give round(65 * 0.8) = 52.
        qv.setQ((int)Math.round((player.getQ()+bonus)*(player.getHealth())*0.01));
        qv.setPlayerQ(player.getQ());

        ((TextView)layoutFrame.findViewById(R.id.tv_q)).setText(Integer.toString(player.getQ())+(player.isSuperstitious()?"+"+Integer.toString(bonus):"") );
        ((TextView)layoutFrame.findViewById(R.id.tv_health)).setText(Integer.toString(player.getHealth()));

        TextView tv = layoutFrame.findViewById(R.id.tv_specialist);
        if(player.isSuperstitious())tv.setText(activity.getPlayerSpecialist(player));
        else tv.setText("");

        Button b = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w("DialogTools", "Exception: ", e);
                }
            }
        });

        dialog.show();
    }


    public static void showPlayerSpecialistInfo(final BaseKickitoutActivity activity, Player player, Team team, ImageView playerImg) {
        final KioDialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_player_specialist);
        View layoutFrame = dialog.findViewById(R.id.layout_frame);
        Animation fadeIn = AnimationUtils.loadAnimation(activity,android.R.anim.fade_in);
        layoutFrame.startAnimation(fadeIn);

        ImageView img = layoutFrame.findViewById(R.id.iv_player2);
        img.setImageDrawable(playerImg.getDrawable());

        Handler h = new Handler();
        PlayerViewProvider prov = new PlayerViewProvider(activity,team,player,h,false);

        TextView tv = layoutFrame.findViewById(R.id.tv_specialist_name);
        tv.setText(prov.getPlayerSpecialist());
        tv = layoutFrame.findViewById(R.id.tv_specialist_description);
        String desc=prov.getPlayerSpecialistDescription();
        // For international specialists, "$b" in the description becomes the number of other
        // nations in the current setup.
        tv.setText(player.isInternationalSpecialist()?desc.replace("$b",""+CurrentSetupHolder.countOtherNationsInSetup(MyPlayersHolder.getInstance().getCachedPlayers(),player)):desc);
        tv = layoutFrame.findViewById(R.id.tv_specialist_abbr);
        tv.setText(prov.getPlayerSpecialistAbbreviated());

        Button b = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b, activity.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUITools.playButtonAnim(activity, v);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.w("DialogTools", "Exception: ", e);
                }
            }
        });

        dialog.show();
    }



    public static void showPlayerHairdresserDialog(final BaseKickitoutActivity activity, final int myPlayerId, final OnStringChangeListener onStringChangeListener) {
        final Dialog dialog = new KioDialog(activity, DLG_THEME);
        dialog.setContentView(R.layout.dlg_player_emoi);

        dialog.setCanceledOnTouchOutside(true);

        View layoutFrame =  dialog.findViewById(R.id.layout_frame);
        GUITools.setTypefaceByTag(layoutFrame);

        Animation fadeIn = AnimationUtils.loadAnimation(activity,android.R.anim.fade_in);
        layoutFrame.startAnimation(fadeIn);

        final ImageView img = dialog.findViewById(R.id.iv_player_class_medium);
        final Player player =  MyPlayersHolder.getInstance().findCachedPlayer(myPlayerId);
        activity.fillImageViewWithPlayerFaceAsync(img, player);

        TextView tv = dialog.findViewById(R.id.hairdresser_player_name);
        // The player is looked up in the cache with no null check, so the id must belong to a
        // cached own player.
        tv.setText(activity.getString(R.string.fast_food_for_players__your_selection) + ": " + player.getName());

        final FlowLayout flow = (FlowLayout) dialog.findViewById(R.id.emoi_set);
        flow.removeAllViews();

        // The hairstyle list is fetched off the UI thread. The failure message goes back through
        // runOnUiThread, while the tiles are added from this background task.
        activity.executeInBackground(()->{
            LinkedHashMap<String, Integer> emoiSet = OperationsManager.getOperations().getHairs(activity,myPlayerId);
            if(emoiSet==null) {
                activity.runOnUiThread(()->activity.showMessage(activity.getString(R.string.fast_food_failed)));
                return;
            }
            // The price is read once and the player's item price is then set to 0, so every
            // hairstyle tile shows the same price and the player keeps no pending price
            // afterwards.
            int price = player.getItemPrice();
            player.setItemPrice(0);
            Iterator<String> it = emoiSet.keySet().iterator();
            while(it.hasNext()) {
                final String emoi = it.next();
                final ImageView ivHair = flow.addViewAt(R.layout.layout_hair,8).findViewById(R.id.iv_hair);
                ivHair.setImageBitmap(FaceBitmapProducer.produceFromFeatureStringPlayer(emoi,player));
                TextView tv2 = ((View)ivHair.getParent()).findViewById(R.id.tv_hair_price);
                tv2.setText(Integer.toString(price)+" €");
                // Each tile stores its feature string and price as view tags, and the click
                // handler reads them back from the clicked view instead of from loop variables.
                ivHair.setTag(R.integer.align_left,emoi);
                ivHair.setTag(R.integer.align_top,price);
                ivHair.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int priceAsk = (int) view.getTag(R.integer.align_top);;
                        // Too little money only plays an effect on the tile and keeps the dialog
                        // open. Otherwise the funds are reserved and the face change runs in the
                        // background.
                        if(player.getMoney()<priceAsk) {
                            GUITools.playMagic(view,activity);
                        }else {
                            dialog.dismiss();
                            activity.setRequiredFunds((priceAsk));
                            ((PlayerDetailActivity) activity).onStringFunction = onStringChangeListener;
                            ((PlayerDetailActivity) activity).onStringFunctionParameter = (String) view.getTag(R.integer.align_left);
                            activity.executeInBackground(() -> OperationsManager.getOperations().changePlayerFace(activity, MyPlayersHolder.getInstance(), -1, null, ((PlayerDetailActivity) activity).onStringFunctionParameter));

                        }
                    }
                });
            }
        });

        dialog.findViewById(2131296872).setOnClickListener(view -> dialog.dismiss());

        try {
            dialog.show();
        } catch ( Exception e ) {
        }
    }

    public static void showPlayerClassInfoDialog(Context context,String playerClass, String countryCode) {
        final Dialog dialog = new KioDialog(context, DLG_THEME);
        dialog.setContentView(R.layout.dlg_player_class_info);
        dialog.setCanceledOnTouchOutside(true);

        View layoutFrame =  dialog.findViewById(R.id.layout_frame);
        GUITools.setTypefaceByTag(layoutFrame);
        layoutFrame.startAnimation(AnimationUtils.loadAnimation(context,android.R.anim.fade_in));

        TextView tv = (TextView) dialog.findViewById(R.id.tv_message);
        if("superstar".equals(playerClass)){
            tv.setText(R.string.why_to_have_superstar);
        }else {
            // Index 0 of the class list takes the goalkeeper text, and every class has its own
            // stadium level and upper Q bound at the same index. A class name not in the list
            // gives -1 and the array access throws.
            int pos = Arrays.asList(Settings.PLAYER_CLASSES).indexOf(playerClass);
            int levelReq = Settings.STADIUM_LEVEL_FOR_PLAYER_CLASSES[pos];
            String s = context.getResources().getString(R.string.why_to_have_player_classes);
            if(pos==0) s=context.getResources().getString(R.string.why_to_have_player_class_goal);
            s = s.replace("$c",countryCode)
                    .replace("$l",Integer.toString(levelReq))
                    .replace("$f",Integer.toString((pos>0?Settings.PLAYER_CLASS_MAX_Q[pos-1]:0)+1))
                    .replace("$t",Integer.toString(Settings.PLAYER_CLASS_MAX_Q[pos]))
            ;
            tv.setText(s);
        }

        ImageView img = dialog.findViewById(R.id.iv_player_class_medium);
        // The image is looked up by name as "player_" plus the class name, so each class,
        // superstar included, needs a drawable with that name in this package.
        img.setImageResource(context.getResources().getIdentifier("player_"+playerClass,"drawable","de.elvevio.android.kickitout"));

        Button b  = (Button) dialog.findViewById(R.id.bt_ok);
        GUITools.setTypeface(b, context.getAssets());
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        try {
            dialog.show();
        } catch ( Exception e ) {
        }
    }

}
