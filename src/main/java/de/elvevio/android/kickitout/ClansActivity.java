/*
 * Shows the player's clan header and a swipeable set of clan lists, one page for each entry of
 * Settings.CLAN_LIST_TYPES. update refreshes ClansHolder and, when the player is in a clan, loads
 * the clan inventory. updateUI then fills the header: description, logo, chat button, a management
 * button for the founder, and any active clan challenge. Notifications trigger a reload on team
 * changes or only recolor the chat icon on new chat messages.
 */
package de.elvevio.android.kickitout;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.adapter.ClansAdapter;
import de.elvevio.android.kickitout.game.ClansHolder;
import de.elvevio.android.kickitout.game.EventType;
import de.elvevio.android.kickitout.game.GameState;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Message;
import de.elvevio.android.kickitout.ui.InventoryEntityViewProvider;
import de.elvevio.android.kickitout.view.FixedTouchEventViewPager;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.transport.ConnectivityException;
import de.elvevio.android.transport.ImageDownloader;

import java.util.List;

public class ClansActivity extends BaseKickitoutActivity {

	private FixedTouchEventViewPager pager;
	private ClansPagerAdapter pagerAdapter;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Rows carry their Clan as a view tag. Rows without one are ignored.
		Clan clan = (Clan) v.getTag(R.id.tag_clan);
		if (clan != null)
			DialogTools.showClanDetailsDialog(this, clan);
	}

	@Override
	protected void onNotificationMessage(Message message) {
		if (message.what == EventType.RELOAD_TEAM)
			updateAsync();
		else if (message.what == EventType.NEW_CHAT_MESSAGE)
			updateClanChatMessageInfo();

		super.onNotificationMessage(message);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.clans);

		pagerAdapter = new ClansPagerAdapter();

		pager = (FixedTouchEventViewPager) findViewById(R.id.clan_pager);

		pager.setAdapter(pagerAdapter);

		PagerTabStrip pts = (PagerTabStrip) findViewById(R.id.clans_tab_strip);

		pts.setTabIndicatorColorResource(R.color.brand_primary_strong);
		((ViewPager.LayoutParams) pts.getLayoutParams()).isDecor = true;
	}

	/**
	 * Each page is a new ListView that serves as its own page key. That is why isViewFromObject
	 * compares by identity and destroyItem removes the object as a view. No page state is saved or
	 * restored.
	 */
	private class ClansPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Settings.CLAN_LIST_TYPES.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView lv = new ListView(ClansActivity.this);
			lv.setCacheColorHint(Color.TRANSPARENT);
			lv.setSelector(getResources().getDrawable(
					R.drawable.list_hightlight_holo));

			lv.setDivider(null);
			lv.setOnItemClickListener(ClansActivity.this);

			ClansAdapter clansAdapter = new ClansAdapter(ClansActivity.this, 0,
					R.layout.row_clan);
			
			lv.setAdapter(clansAdapter);
			
			// The mode for this page comes from the same index in CLAN_LIST_TYPES, so titles and
			// lists stay in step.
			clansAdapter.setMode(Settings.CLAN_LIST_TYPES[position]);
			showView(R.id.list_progressBar);

			container.addView(lv, 0);

			return lv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String clantab = Settings.CLAN_LIST_TYPES[position];
			// The title comes from a string named by the lowercased type. For example, a type
			// "Weekly" looks up "clanlisttype_weekly".
			return getString("clanlisttype_" + clantab.toLowerCase());
		}

	}

	private List<InventoryEntity> clanInventory;

	@Override
	protected void update() {
		super.update();

		// A connectivity failure is swallowed. clanInventory then keeps its earlier value, or
		// null, and the challenge view is left as it was.
		try {
			ClansHolder.getInstance().update();
			if (myClan != null) {
				clanInventory = TeamCsvWebservice.getInstance().getInventory(LoginTokenProvider.get(),myClan.getAbbreviation());
				runOnUiThread(new Runnable() {
				
					@Override
					public void run() {
						updateClanInventory();
					}
				});
			}
		}
		catch (ConnectivityException e) {
			
		}
	}



	private Runnable showMyClanDetailsRunnable = () -> DialogTools.showClanDetailsDialog(ClansActivity.this, myClan);

	@Override
	protected void updateUI() {

		// Hidden first, then shown again below only for the founder, so members never see a stale
		// button.
		vanishView(R.id.clan_challenge_button);
		ImageView iv = (ImageView) findViewById(R.id.clan_logo);

		if (myClan != null) {

			if (myClan.getFounder() == team.getId())
				fillTextView(R.id.clan_description, this.getString(R.string.clan_boss_short) + " - "
						+ myClan.getAbbreviation());
			else
				fillTextView(R.id.clan_description, this.getString(R.string.clan_in_short) + " "
						+ myClan.getAbbreviation());

			vanishView(R.id.clan_no_clan_hint);

			// The ".png" suffix is dropped to get the drawable name. If the image has to be
			// downloaded first, the callback swaps it in on the UI thread.
			if(!TextUtils.isEmpty(myClan.getImage()))
			iv.setImageDrawable(getDrawable(myClan.getImage().replace(".png", ""), new ImageDownloader.ImageLoaderListener() {
			
				@Override
				public void onImageDownloaded(final String drawableName) {
				runOnUiThread(() -> iv.setImageDrawable(ImageDownloader.getDownloadedImage(getResources(),drawableName)));
				
				}
			}));

			showView(R.id.clan_chat_button);

			if (myClan.getFounder() == team.getId()) {
				showView(R.id.clan_challenge_button);
				// The URL is the base, the login token, and "&lang=" with the first two letters of
				// the locale language in lower case.
				this.bindAnimatedButton(R.id.clan_challenge_button,
						() -> showUrl(URLSettings.CLAN_MANAGEMENT_URL + LoginTokenProvider.get() + "&lang="
								+ getResources().getConfiguration().locale.getLanguage().substring(0, 2).toLowerCase()));
			}


			bindAnimatedButton(R.id.clan_chat_button, () -> {


                // The notification is cleared before the icon is redrawn, so the button goes back
                // to the inactive bubble before the chat opens.
                GameState.getInstance().clearNewChatMessageNotification(myClan.getAbbreviation());
                updateClanChatMessageInfo();

                DialogTools.showChatDialog(ClansActivity.this, myClan.getAbbreviation(),
                        myClan.getAbbreviation(), true, false, false);
            });

			bindClick(findViewById(R.id.clan_logo), showMyClanDetailsRunnable);
			bindClick(findViewById(R.id.clan_description), showMyClanDetailsRunnable);

			showView(R.id.clan_chat_button);
			updateClanChatMessageInfo();

			updateClanInventory();
		} else {
			vanishView(R.id.clan_description);

			showView(R.id.clan_no_clan_hint);
			iv.setImageResource(R.drawable.clans_big);

			vanishView(R.id.clan_chat_button);
			vanishView(R.id.clan_challenge_container);

			vanishView(R.id.clan_chat_button);
		}
		super.updateUI();

	}

	private void updateClanInventory() {

		// Picks the first entry whose type matches "Clan Challenge", ignoring case, and whose
		// validity in milliseconds is still in the future.
		if (myClan != null && clanInventory != null) {
			InventoryEntity clanChallenge = null;

			for (InventoryEntity inventoryEntity : clanInventory) {
				if ("Clan Challenge".equalsIgnoreCase(inventoryEntity.getPhysicalEntityType())
						&& inventoryEntity.getValidity() > System.currentTimeMillis()) {
					clanChallenge = inventoryEntity;
					break;
				}
			}
			if (clanChallenge != null) {
				ViewGroup challengeContainer = findViewById(R.id.clan_challenge_container);
				// Cleared before adding, so repeated updates show one challenge row and not a
				// growing stack.
				challengeContainer.removeAllViews();

				View cc = new InventoryEntityViewProvider(this, clanChallenge,	R.layout.row_powerup, 0, 0, null)
						.createView(getLayoutInflater());

				challengeContainer.addView(cc);

				int points = clanChallenge.getInt("opt2");
				// $s gets the full opt2 points and $t gets half of them by integer division. For
				// example, 7 points gives "7" and "3".
				final String info = getString(R.string.ztData_clan_challenge_inv_desc)
						.replace("$s", points + "")
						.replace("$t", points / 2 + "");

				cc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DialogTools.showDialog(ClansActivity.this, info, R.drawable.dialog_icon_powerup, null);
					}
				});

			}
		}
	}

	private void updateClanChatMessageInfo() {
		if (myClan != null) {
			ImageButton chatButton = (ImageButton) findViewById(R.id.clan_chat_button);

			// A new message spins the button and shows the active bubble. Otherwise the plain
			// bubble is restored.
			boolean newMessage = gameState.isNewChatMessage(myClan.getAbbreviation());
			if (newMessage) {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.spin);
				chatButton.startAnimation(shake);
				chatButton.setImageResource(R.drawable.speech_bubble_active);
			} else {
				chatButton.setImageResource(R.drawable.speech_bubble);
			}
		}
	}

}
