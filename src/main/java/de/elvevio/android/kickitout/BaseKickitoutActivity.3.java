package de.elvevio.android.kickitout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.elvevio.android.kickitout.adapter.TournamentTitlesAdapter;
import de.elvevio.android.kickitout.game.BuddiesCache;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.CoachActionsHolder;
import de.elvevio.android.kickitout.game.CurrentSetupHolder;
import de.elvevio.android.kickitout.game.EventListener;
import de.elvevio.android.kickitout.game.EventMessageQueue;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.game.MessagesHolder;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.League;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PromotionCampaign;
import de.elvevio.android.kickitout.model.Scenario;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.Tournament;
import de.elvevio.android.kickitout.model.Vector2;
import de.elvevio.android.kickitout.ui.AchievementViewProvider;
import de.elvevio.android.kickitout.ui.ViewProvider;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.kickitout.webservice.TournamentCsvWebservice;
import de.elvevio.android.tools.AnimatedClickListener;
import de.elvevio.android.tools.AnimatedParentViewClickListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FaceBitmapProducer;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import viewmodel.CreationExtras;
import zxing.BarcodeFormat;
import zxing.Writer;
import zxing.WriterException;
import zxingcommon.BitMatrix;
import zxingqrcode.QRCodeWriter;

/**
 * Base for the game's activities: holds the current team and game state, starts server calls off
 * the UI thread and reports connectivity failures through a handler.
 */
public abstract class BaseKickitoutActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

  private String advertisingId;
  protected Team team;
  protected GameState gameState;
  protected ScheduledExecutorService executor;
  private int icu;
  
  Handler handlerB = new Handler();
  private Map<String,android.graphics.drawable.BitmapDrawable> bitmapCache = new HashMap<String, android.graphics.drawable.BitmapDrawable>();


  public void confirmNewBuddyInvitiation(final long teamIdFriend) {
    executeInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          if (TeamCsvWebservice.getInstance().confirmBuddyInvitation(LoginTokenProvider.get(), teamIdFriend)) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                DialogTools.showDialog(BaseKickitoutActivity.this, 2131690509, 2131231777);
              }
            });
          }
        } catch (ConnectivityException e) {
          showConnectivityWarningUsingHandler(e.getCode());
        }
      }
    });
  }

  public View.OnClickListener createAnimatedActivationListener(
      final InventoryEntity ic, final int quantity, final String optionalText,
      final boolean removeFromInventoryAfterwards, final Runnable onFinishRunnable) {
    return createAnimatedClickListener(new Runnable() {
      @Override
      public void run() {
        // The finish callback runs before the activation starts, not after it completes.
        if (onFinishRunnable != null)
          onFinishRunnable.run();
        
        DialogTools.doWithProgressDialog(BaseKickitoutActivity.this, getString(R.string.loading),
            new Runnable() {
              @Override
              public void run() {
                activateInventoryEntity(ic, quantity, removeFromInventoryAfterwards, optionalText);
              }
            });
      }
    });
  }

  public View.OnClickListener createAnimatedClickListener(Runnable runnable) {
    return new AnimatedClickListener(this, R.anim.button_click, runnable);
  }
  
  protected View.OnClickListener createAnimatedParentViewClickListener(Runnable runnable) {
    return new AnimatedParentViewClickListener(this, R.anim.button_click, runnable);
  }

  protected boolean createBumpBuddyInvitation(long timestamp) {
    try {
      timestamp = gameState.currectTimestamp(timestamp);
      return TeamCsvWebservice.getInstance().createBumpBuddyInvitation(LoginTokenProvider.get(), timestamp);
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      // A connectivity failure returns true, the same as success, after showing the warning.
      return true;
    }
  }

  public boolean createNewBuddyInvitation(long teamId) {
    // Inviting oneself or a team already invited locally returns false without a server call.
    if (teamId == team.getId() || BuddiesCache.getInstance().hasInvitedAsBuddy(teamId))
      return false;

    // Stays true when the connection fails, so the caller sees success while only the warning
    // tells otherwise.
    boolean success = true;
    try {
      Log.d("KiO", "inviting team as buddy: " + teamId);
      success = TeamCsvWebservice.getInstance().sendBuddyInvitation(LoginTokenProvider.get(), teamId);
      // The local cache is updated only after the server accepts, so a rejected invitation can be
      // sent again.
      if (success)
        BuddiesCache.getInstance().notifyInvitedAsBuddy(teamId);
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
    }
    return success;
  }

  public void delayMessage(final Message msg, long delay) {
    // The message is queued on the handler's thread after the delay, in milliseconds, not
    // immediately.
    handlerB.postDelayed(new Runnable() {
      @Override
      public void run() {
        EventMessageQueue.getInstance().enqueue(msg);
      }
    }, delay);
  }

  public void deleteMessage(final long id) {
    executeInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          EventsCsvWebService.getInstance().removeMessage(LoginTokenProvider.get(), id);
          // Removed from the local holder only after the server call succeeds. A connection
          // failure leaves both sides untouched, and no warning is shown.
          MessagesHolder.getInstance().remove(id);
        } catch (ConnectivityException e) {
          // ignore
        }
      }
    });
  }

  public void denyApply(final long id) {
    executeInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          TeamCsvWebservice.getInstance().rejectMembership(LoginTokenProvider.get(), id,
              getString(2131689803),
              getString(2131689809).replace("$n", getMyClan().getName()));
        } catch (ConnectivityException e) {
          // ignore
        }
      }
    });
  }

  public void denyOffer(final long id) {
    executeInBackground(new Runnable() {
      @Override
      public void run() {
        try {
          TeamCsvWebservice.getInstance().denyOffer(LoginTokenProvider.get(), id);
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              DialogTools.showDialog(BaseKickitoutActivity.this, 2131690509, 2131231914);
            }
          });
        } catch (ConnectivityException e) {
          showConnectivityWarningUsingHandler(e.getCode());
        }
      }
    });
  }

  public void doLogin(final String id, final String password) {
    DialogTools.doWithProgressDialog(this, getResources().getString(R.string.loading),
        new Runnable() {
          @Override
          public void run() {
            performLogin(id, password);
          }
        });
  }

  protected void fillAchievementsInContainer(List<Achievement> achievements, ViewGroup container, boolean me) {
    // Alternates the two item layouts so consecutive achievements get different backgrounds,
    // starting with achievement_item.
    boolean useCellBG = true;
    for (Achievement a : achievements) {
      View achievView;
      if (useCellBG) 
        achievView = getLayoutInflater().inflate(R.layout.achievement_item, null);
      else
        achievView = getLayoutInflater().inflate(R.layout.achievement_item_bg, null);
      ViewProvider vp = new AchievementViewProvider(a,me);
      vp.fillView(achievView);
      container.addView(achievView);
      useCellBG = !useCellBG;
    }
  }

  public boolean getBooleanSetting(String name) {
    return getBooleanSetting(name,false);
  }

  protected void fillEditText(int editTextId, String text) {
    ((EditText) findViewById(editTextId)).setText(text);
  }
  
  public void fillImageViewWithPlayerFaceAsync(ImageView view , final Player player) {
    // Goalkeepers are drawn with the team colours swapped, so that they stand apart from the
    // outfield players.
    if ("GOAL".equals(player.getPlayerPosition()))
      FaceBitmapProducer.fillFaceAsyncMini(this, view, handlerB, player.getId(), player.getFace(), team.get("color2"), team.get("color1"));
    else
      FaceBitmapProducer.fillFaceAsyncMini(this, view, handlerB, player.getId(), player.getFace(), team.get("color1"), team.get("color2"));
  }
  
  protected void fillPersonalitiesInfo(View myView) {
    ((TextView)myView.findViewById(R.id.coolAsACucumber)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("COOL_AS_A_CUCUMBER")));
    ((TextView)myView.findViewById(R.id.coldAsIce)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("COLD_AS_ICE")));
    ((TextView)myView.findViewById(R.id.jester)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("JESTER")));
    ((TextView)myView.findViewById(R.id.lumberjack)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("LUMBERJACK")));
    ((TextView)myView.findViewById(R.id.skyrocket)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("SKYROCKET")));
    ((TextView)myView.findViewById(R.id.wisenheimer)).setText(Integer.toString(MyPlayersHolder.getInstance().countPlayersWithPersonality("WISENHEIMER")));
    int distinctPersonalities = MyPlayersHolder.getInstance().countDistinctPersonalities();
    ((TextView)myView.findViewById(R.id.summary)).setText(getString(R.string.overall_distinct_personalities).replace("$n", Integer.toString(distinctPersonalities)));
  }

  protected void fillTextView(int textViewId, String text) {
    TextView textView = (TextView) findViewById(textViewId);
    // A missing view is skipped. The text is parsed as HTML, so markup in it is rendered.
    if (textView != null)
      textView.setText(Html.fromHtml(text));
  }

  public void fillWithLeagues(View myView, final int tournamentId_, final int group_, final List<League> leagues,
      ListView leagueListView) {
    // Does nothing when there is no list view. The other parameters are not used.
    if (leagueListView == null)
      return;
    leagueListView.setAdapter(new TournamentTitlesAdapter(this, R.layout.league_item, 0, leagues));
  }

  public void fillWithTournaments(ListView tournamentListView , final List<Tournament> tournaments, int layoutId) {
    tournamentListView.setCacheColorHint(Color.TRANSPARENT);
    tournamentListView.setSelector(getResources().getDrawable(R.drawable.listitem_selector_background));
    tournamentListView.setDivider(null);
    tournamentListView.setAdapter(new TournamentTitlesAdapter(this, layoutId, 0, tournaments));
    
  }
  
  protected List<ShopItem> filterShopItems(List<ShopItem> list, String category) {
    List<ShopItem> result = new ArrayList<ShopItem>();
    for (ShopItem si : list) {
      // Items with an empty category show up in every category. The others must match exactly,
      // case-sensitive.
      if (!category.equals(si.getCategory()) && !TextUtils.isEmpty(si.getCategory()))
        continue;
      // While advanced features are hidden, unavailable items are dropped. Otherwise they stay in
      // the list.
      if (hideAdvancedFeatures() && !si.isAvailable())
        continue;
      result.add(si);
    }

    return result;
  }

  public Set<Settings.BuyPlayerLockReason> findBuyPlayerLockReasons(Player player) {
    Set<Settings.BuyPlayerLockReason> reasons = new HashSet<Settings.BuyPlayerLockReason>();
    // a negative transfer fee is paid in ICU instead of cash
    if (player.getCurrentTransferFee() < 0) {
      // Example: a fee of -50 needs at least 50 ICU, so with icu at 49 the ICU reason is added.
      if (icu < -player.getCurrentTransferFee())
        reasons.add(Settings.BuyPlayerLockReason.ICU);
    } else if (getTeam().getCash() < player.getCurrentTransferFee() || player.getCurrentTransferFee() == 0) {
      reasons.add(Settings.BuyPlayerLockReason.CASH);
    }
    if (CachedInventory.getInstance().hasDebt())
      reasons.add(Settings.BuyPlayerLockReason.DEBT);
    if (player.getQ() > getTeam().calcMaxPurchasablePlayerStrength())
      reasons.add(Settings.BuyPlayerLockReason.LEVEL);
    // Compared by team name, so a player whose "teamName" equals this team's name is treated as
    // already owned.
    if (player.get("teamName") != null && player.get("teamName").equals(getTeam().getName()))
      reasons.add(Settings.BuyPlayerLockReason.OWN_PLAYER);
    if (!MyPlayersHolder.getInstance().canHaveAnotherPlayer())
      reasons.add(Settings.BuyPlayerLockReason.PLAYERMAX);
    return reasons;
  }

  protected Player findCurrentlySetupPlayer(Vector2 pos) {
    int playerId = CurrentSetupHolder.findPlayerOnPos(pos);
    return MyPlayersHolder.getInstance().findCachedPlayer(playerId);
  }

  public int findLeagueIdByDefinition(String definition, int level, int group, int season) {
    try {
      List<League> leagues = TournamentCsvWebservice.getInstance().getLeagues(definition, season, level, group);
      // An empty result or a connection failure both give 0, so 0 means "no league found".
      if (leagues.size() == 0)
        return 0;
      return leagues.get(0).getId();
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return 0;
    }
  }

  /**
   * Each call starts a new unpooled thread. Work done here must post UI changes back with
   * runOnUiThread or the handler.
   */
  public Thread executeInBackground(Runnable r) {
    Thread t = new Thread(r);
    t.start();
    return t;
  }

  public boolean finishPaymentOnServer(String orderId, String sku, String time) {
    Log.i("KiO", "activating extension via in app payment: "+sku+", orderId="+orderId);
    
    String inAppData = "purchase,"+sku+","+orderId+","+time;
    
    int result = 0;
    int count = 0;
    // Up to three attempts in total: only a ConnectivityException sets result to -1 and counts as
    // a try, and each failed try sleeps 30 seconds on the calling thread, so this must never run
    // on the UI thread. A server answer of 0 or more ends the loop at once.
    do {
      try {
        result = TeamCsvWebservice.getInstance().extend(LoginTokenProvider.get(), inAppData , KickItOutApplication.getInstance().getAndroidId(), getResources().getConfiguration().locale.getCountry());
      } catch (ConnectivityException e) {
        result = -1;
        count++;
        Log.w("KiO", "Connectivity problem, retrying...");
        try {
          Thread.sleep(30000);
        } catch (InterruptedException e1) {
          // ignore
        }
      }
    } while (result == -1 && count < 3);
    
    if (result > 0) {
      Log.i("KiO", "activating extension: success");
      gameState.extensionActivationSuccess = orderId;
      pollAndHandleEventsNow();
      return true;
    }
    
    // Only reached with -1 after three failed connections. Returning false here, unlike the
    // server-error path below, lets the caller tell a network failure apart from a rejection.
    if (result < 0) {
      //connectivity error 
      Log.e("KiO", "activating extension: connectivity error. Please contact support@company.example!");
      gameState.extensionActivationFailure = orderId; 
      return false; 
    }
 
    // Result 0 means the server answered but did not activate the pack. It is recorded to
    // Crashlytics and returns true, so the caller treats it as handled and does not retry.
    Log.e("KiO", "activating extension: server returned error");
    FirebaseCrashlytics.getInstance().log("could not get activate pack on server with orderId "+orderId);
    FirebaseCrashlytics.getInstance().recordException(new Exception("PaymentException"));
    gameState.extensionActivationFailure = orderId; 
    return true;
  }

  protected void forceUpdate() {
    TextView splitText = (TextView) findViewById(R.id.splashText);
    if (splitText==null)
      return;
        
    splitText.setText(getResources().getString(R.string.force_update));
    findViewById(R.id.versionText).setVisibility(View.INVISIBLE);
    ((TextView) findViewById(R.id.forceUpdateText)).setVisibility(View.VISIBLE);
    Button ok = (Button) findViewById(R.id.okButton);
    ok.setVisibility(View.VISIBLE);
    GUITools.setTypeface(ok, getAssets());
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Uri uri = Uri.parse("market://search?q=pname:de.elvevio.android.kickitout");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);

        // Closes this activity once the store search is opened.
        finish();
      }
    });

    Button later = (Button) findViewById(R.id.laterButton);
    GUITools.setTypeface(later, getAssets());

  }

  /**
   * Create a QR-Code Bitmap from text.
   * 
   * @param inputValue text to be encoded in the QR-Code
   * @return generated Bitmap
   */
  public Bitmap generateBarCode(String inputValue) {
    Writer writer = new QRCodeWriter();

    try {
      // Modules come back as a 350x350 matrix and are copied pixel by pixel into an ARGB bitmap of
      // the same size. Returns null if encoding fails.
      BitMatrix bookMatrix = writer.encode(inputValue, BarcodeFormat.QR_CODE, 350, 350);

      Bitmap bookBitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);

      for (int i = 0; i < 350; i++) {
        for (int j = 0; j < 350; j++) {
          bookBitmap.setPixel(i, j, bookMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
        }
      }
      return bookBitmap;
    } catch (WriterException e) {
      Log.w("KiO", "could not generate QR code: ", e);
    }
    return null;
  }
  
  protected void disableButton(View button) {
    button.setEnabled(false);
    // Clears the listener as well, so a click cannot get through even if the view ends up enabled
    // again.
    button.setOnClickListener(null);
  }

  public String getAdvertisingId() {
    return advertisingId;
  }
  
  public List<CoachAction> getAllCoachActions() {
    try {
      List<CoachAction> unrestricted = TeamCsvWebservice.getInstance().getAvailableCoachActions("", 0);
      List<CoachAction> result = new ArrayList<CoachAction>();
      for (CoachAction ca : unrestricted) {
        // Only actions with no scenario, or one that matches the team's scenario ignoring case,
        // are kept.
        if (ca.getScenario().isEmpty() || ca.getScenario().equalsIgnoreCase(team.getScenario()))
          result.add(ca);
      }
      return result;
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return Collections.emptyList();
    }
  }

  public List<CoachAction> getAvailableCoachActions(long leagueId) {
    try {
      // League id 0 serves the locally held actions instead of asking the server.
      if (leagueId==0)
        return CoachActionsHolder.getInstance().get();
      else
        return TeamCsvWebservice.getInstance().getAvailableCoachActions(LoginTokenProvider.get(), leagueId);
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return Collections.emptyList();
    }
  }

  public List<PromotionCampaign> getAvailablePromotionCampaigns() {
    try {
      return TeamCsvWebservice.getInstance().getAvailablePromotionCampaigns(LoginTokenProvider.get());
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
      return Collections.emptyList();
    }
  }

  protected String getClientVersionName() {
    return KickItOutApplication.getInstance().getClientVersionName();
  }

  public Scenario getCurrentScenario() {
    for (Scenario scenario : Settings.SCENARIOS) {
      if (scenario.getId().equalsIgnoreCase(team.getScenario()))
        return scenario;
    }
    // Falls back to the first scenario when the team's scenario matches none, so SCENARIOS must
    // not be empty.
    return Settings.SCENARIOS[0];
  }

  public int getDefaultLounge(SharedPreferences settings) {
    return settings.getInt("default_lounge", 0);
  }

  public String getDefaultSort(SharedPreferences settings) {
    return settings.getString("default_sort", "");
  }

  @Override
  public CreationExtras getDefaultViewModelCreationExtras() {
    return androidx.lifecycle.d_2.a(this);
  }

  public Drawable getDrawable(String name) {
    return ViewProvider.getDrawable(name);
  }

  public android.graphics.drawable.BitmapDrawable getBitmapDrawable(String name) {
    // Only BitmapDrawables are cached. Other drawable types give null and are looked up again on
    // every call.
    if (bitmapCache.containsKey(name))
      return bitmapCache.get(name);
    else {
      Drawable drawable = getDrawable(name);
      if (drawable instanceof android.graphics.drawable.BitmapDrawable) {
        bitmapCache.put(name,(android.graphics.drawable.BitmapDrawable) drawable);
        return (BitmapDrawable) drawable;
      }
    }
    return null;
  }
  
  public EventListener getEventListener() {
    return KickItOutApplication.getInstance().getEventListener();
  }

  /**
   * Synchronized so that concurrent callers share one executor. A new single-thread pool is
   * created when none exists or the old one was shut down.
   */
  public synchronized ScheduledExecutorService getExecutor() {
    if (executor==null || executor.isShutdown()) 
      executor = Executors.newScheduledThreadPool(1);
    return executor;
  }

  public List<ExtensionInfo> getExtensionInfos() {
    List<ExtensionInfo> extensionInfos = new ArrayList<ExtensionInfo>();

    // Keeps the empty list when the connection fails, so callers never get null from this path.
    try {
      extensionInfos = TeamCsvWebservice.getInstance().getAvailableExtensions(LoginTokenProvider.get(),KickItOutApplication.getInstance().getLanguage());
    } catch (ConnectivityException e) {
      showConnectivityWarningUsingHandler(e.getCode());
    }
    return extensionInfos;
  }
}
