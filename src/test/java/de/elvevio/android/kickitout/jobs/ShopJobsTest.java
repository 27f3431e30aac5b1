package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.InventoryActivity;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.PromotionActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.Settings;
import de.elvevio.android.kickitout.ShopActivity;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.tablet.PromotionFragment;
import de.elvevio.android.tools.GUITools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The inventory and shop jobs, from the new team's main screen. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {


	/** Shows the pager's page of the given name and waits until its list shows a row with the texts that stays. */
	static View row(AppDriver app, int pagerId, String[] pages, String page, String... text) throws Exception {
		ViewPager pager = app.current().findViewById(pagerId);
		int index = Arrays.asList(pages).indexOf(page);
		// the screen reloads its lists after a change: the row counts once it stays the same while the app runs
		return app.waitForSettled("row " + Arrays.toString(text) + " settled on page " + page, () -> {
			// the pager has its pages once the screen has loaded them; at first it may show another page than its current one
			if (pager.getCurrentItem() != index) pager.setCurrentItem(index, false);
			else if (pager.getScrollX() != index * (pager.getWidth() + pager.getPageMargin())) {
				pager.setCurrentItem(index == 0 ? 1 : index - 1, false);
				pager.setCurrentItem(index, false);
			}
			return find(pager, text);
		}, 15000);
	}

	/** The row with the texts in the list of the pager's current page, once the list has scrolled to it. */
	static View find(ViewGroup pager, String... text) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof ListView && pager.getChildAt(i).getLeft() == pager.getScrollX() && ((ListView) pager.getChildAt(i)).getAdapter() != null) {
				ListView list = (ListView) pager.getChildAt(i);
				for (int position = 0; position < list.getAdapter().getCount(); position++)
					if (Arrays.stream(text).allMatch(texts(list.getAdapter().getView(position, null, list))::contains)) {
						View row = list.getChildAt(position - list.getFirstVisiblePosition());
						if (row != null && Arrays.stream(text).allMatch(texts(row)::contains)) return row;
						list.setSelection(position);
						return null;
					}
			}
		return null;
	}

	/** The texts of a view and its children, shown or not. */
	static String texts(View view) {
		StringBuilder texts = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
		return texts.toString();
	}

	/** The new team's main screen, once its team infos and menu are filled. */
	static void startAsNewUser(AppDriver app) throws Exception {
		app.startAsNewUser();
		waitForMainScreen(app);
	}

	static void waitForMainScreen(AppDriver app) throws Exception {
		app.waitFor(MainMenuActivity.class, 15000);
		app.waitUntil(() -> app.current().findViewById(R.id.TeamICU).hasOnClickListeners() && app.current().findViewById(R.id.button_shop) != null
				&& app.current().findViewById(R.id.top_corner_nav).hasOnClickListeners(), 15000);
	}

	/**
	 * From the main screen: the shop, the buy button of the row with the texts (the item's name first) on its page, buy;
	 * waits until the server holds one more of the item.
	 */
	static void buyInShop(AppDriver app, String page, String... text) throws Exception {
		int count = StadiumJobsTest.countOnServer(text[0]);
		app.click(R.id.button_shop);
		app.waitFor(ShopActivity.class, 15000);
		app.click(row(app, R.id.viewpager, Settings.SHOP_PAGES, page, text).findViewById(R.id.buy_button));
		app.click(dialog().findViewById(R.id.btnBuy));
		app.waitUntil(() -> StadiumJobsTest.countOnServer(text[0]) == count + 1, 15000);
	}

	static boolean dialogShows(String text) {
		return dialog() != null && dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains(text);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** An item on a shop page is bought with cash through its detail dialog. */
	@Test
	public void shopItemIsBoughtWithCash() throws Exception {
		AppDriver app = new AppDriver();
		startAsNewUser(app);
		long cash = MyTeamHolder.getInstance().getTeam().getCash();
		buyInShop(app, "helper", "Energydrink", "20,000");
		MyTeamHolder.getInstance().expire();
		assertEquals(cash - 20000, MyTeamHolder.getInstance().getTeam().getCash());
	}

	/** Items are used from the inventory's detail dialog; a renamed stadium shows its new name on its screen. */
	@Test
	public void inventoryItemIsUsed() throws Exception {
		AppDriver app = new AppDriver();
		startAsNewUser(app);
		int drinks = StadiumJobsTest.countOnServer("Energydrink");
		SquadJobsTest.buy(app, "Rename Stadium");
		app.openFromMenu(R.string.menu_inventory);
		app.waitFor(InventoryActivity.class, 15000);
		openItem(app, "helper", "Energy drink");
		app.click(dialog().findViewById(2131296371));
		app.waitUntil(() -> StadiumJobsTest.countOnServer("Energydrink") == drinks - 1, 15000);
		openItem(app, "helper", "Rename stadium");
		app.click(dialog().findViewById(2131296371));
		((TextView) dialog().findViewById(R.id.stadiumName)).setText("Lindenpark");
		app.click(dialog().findViewById(R.id.btnOk));
		app.waitUntil(() -> StadiumJobsTest.countOnServer("Rename Stadium") == 0, 15000);
		app.launch();
		waitForMainScreen(app);
		StadiumJobsTest.openStadium(app);
		app.waitForText("Lindenpark", 15000);
	}

	/** Taps the row of the item on its inventory page: its detail dialog opens. */
	static void openItem(AppDriver app, String page, String text) throws Exception {
		app.clickRow(row(app, R.id.inventory_pager, Settings.INVENTORY_TYPES, page, text));
	}

	/**
	 * A slot machine is recycled for its value (10,000), a stand bought for the stadium is donated with 3,000 cash;
	 * the main screen shows the cash.
	 */
	@Test
	public void inventoryItemsAreRecycledAndDonated() throws Exception {
		AppDriver app = new AppDriver();
		startAsNewUser(app);
		SquadJobsTest.buy(app, "Slotmachine");
		buyInShop(app, "stadium", "Beerstand");
		app.launch();
		waitForMainScreen(app);
		app.openFromMenu(R.string.menu_inventory);
		app.waitFor(InventoryActivity.class, 15000);
		openItem(app, "stadium", "Slot machine");
		app.click(dialog().findViewById(2131296331));
		app.waitUntil(() -> StadiumJobsTest.countOnServer("Slotmachine") == 0, 15000);
		openItem(app, "stadium", "Beer stand");
		app.click(dialog().findViewById(2131296285));
		AlertDialog donate = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) StadiumJobsTest.find(donate.getWindow().getDecorView(), EditText.class)).setText("3000");
		app.click(donate.getButton(AlertDialog.BUTTON_POSITIVE));
		app.waitUntil(() -> StadiumJobsTest.countOnServer("Beerstand") == 0, 15000);
		app.launch();
		waitForMainScreen(app);
		app.waitForText(GUITools.formatPrice(500000 - 20000 + 10000 - 3000), 15000);
	}

	/** The pack's pay button starts the Google payment, which the billing stand-in refuses: no ICU. */
	@Test
	public void icuPackIsNotGrantedUnpaid() throws Exception {
		AppDriver app = new AppDriver();
		startAsNewUser(app);
		int icu = StadiumJobsTest.countOnServer("ICU");
		app.click(R.id.button_shop);
		app.waitFor(ShopActivity.class, 15000);
		app.click(row(app, R.id.viewpager, Settings.SHOP_PAGES, "packs", "50 ICU").findViewById(R.id.payButton1));
		app.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("unavailable"), 15000);
		assertEquals(icu, StadiumJobsTest.countOnServer("ICU"));
	}

	/** A promo code typed on the promotion screen (reached by the ICU counter) adds its ICU once. */
	@Test
	public void promoCodeAddsIcuOnce() throws Exception {
		AppDriver app = new AppDriver();
		startAsNewUser(app);
		int icu = StadiumJobsTest.countOnServer("ICU");
		app.click(R.id.TeamICU);
		PromotionActivity promotion = app.waitFor(PromotionActivity.class, 15000);
		((TextView) promotion.findViewById(R.id.tvPromocode)).setText("KICKOFF");
		app.click(R.id.ll_activatePromocode);
		app.waitUntil(() -> dialogShows(promotion.getString(R.string.title_success)), 15000);
		assertEquals(icu + 10, StadiumJobsTest.countOnServer("ICU"));
		app.click(R.id.ll_activatePromocode);
		app.waitUntil(() -> dialogShows(promotion.getString(R.string.error_promocode_not_valid)), 15000);
		assertEquals(icu + 10, StadiumJobsTest.countOnServer("ICU"));
	}

	/** The promotion screen draws the server's campaigns; a campaign's button opens its page. */
	@Test
	public void promotionCampaignsAreShown() throws Exception {
		AppDriver app = new AppDriver();
		startAsNewUser(app);
		app.click(R.id.TeamICU);
		PromotionActivity promotion = app.waitFor(PromotionActivity.class, 15000);
		app.waitForText("Invite your friends", 15000);
		app.click(R.id.start_promotion_button);
		assertEquals("http://127.0.0.1/friends", shadowOf(promotion).getNextStartedActivity().getDataString());
	}

	/** The tablet's promotion page draws the server's campaigns too; a campaign's button opens its page. */
	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletPromotionCampaignsAreShown() throws Exception {
		AppDriver app = new AppDriver();
		Activity tablet = app.startAsNewUser();
		app.click(app.waitForSettled("menu shown", () -> TabletJobsTest.menuIcon(tablet, PromotionFragment.class), 15000));
		app.waitForText("Invite your friends", 15000);
		app.click(R.id.start_promotion_button);
		assertEquals("http://127.0.0.1/friends", shadowOf(tablet).getNextStartedActivity().getDataString());
	}

	/** A watched rewarded ad is booked by the server; back on the main screen the ICU counter shows the reward. */
	@Test
	public void rewardedAdIsBooked() throws Exception {
		AppDriver app = new AppDriver();
		startAsNewUser(app);
		int icu = StadiumJobsTest.countOnServer("ICU");
		app.click(R.id.TeamICU);
		PromotionActivity promotion = app.waitFor(PromotionActivity.class, 15000);
		app.waitUntil(() -> promotion.findViewById(R.id.ll_promoteRewarded).isEnabled(), 15000);
		app.click(R.id.ll_promoteRewarded);
		app.waitUntil(() -> StadiumJobsTest.countOnServer("ICU") == icu + 1, 15000);
		app.launch();
		waitForMainScreen(app);
		app.waitUntil(() -> String.valueOf(icu + 1).contentEquals(((TextView) app.current().findViewById(R.id.TeamICU)).getText()), 15000);
	}

}
