package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertTrue;
import static de.elvevio.android.kickitout.jobs.TransferJobsTest.clickWhenReady;
import static de.elvevio.android.kickitout.jobs.TransferJobsTest.find;
import static de.elvevio.android.kickitout.jobs.TransferJobsTest.waitUntil;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import de.elvevio.android.kickitout.AcademyActivity;
import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.CoachActivity;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.MainMenuActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.TrainingActivity;
import de.elvevio.android.kickitout.game.CachedInventory;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Match;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.ShopItem;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.webservice.PlayerCsvWebservice;
import de.elvevio.android.kickitout.webservice.ShopCsvWebservice;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.DialogTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Training, coach and academy as the user runs them from the main screen, against the game-server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest {

	/**
	 * J35: a player who can still improve is picked, the mini-game won, and he gains one Q; J36:
	 * the training tired him, and an energy drink gives him his health back.
	 */
	@Test
	public void trainsAPlayerByWinningTheMiniGameThenGivesHimAnEnergyDrink() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		clickWhenReady(app, R.id.trainButton);
		TrainingActivity training = app.waitFor(TrainingActivity.class, 20000);
		ListView list = training.findViewById(R.id.listview);
		View row = waitUntil(() -> list.getChildCount() > 0 ? list.getChildAt(0).findViewById(R.id.listview_item) : null, 20000);
		Player player = (Player) row.getTag(R.id.player_tag);
		int q = player.getQ(); // the training sets the player's new values
		app.click(row);
		View train = training.findViewById(R.id.button_train);
		waitUntil(() -> train.getTag(R.id.player_tag) != null ? true : null, 20000);
		app.click(train);
		FrameLayout field = training.findViewById(R.id.training_minigame);
		waitUntil(() -> {
			if (field.getChildCount() > 0) app.click(field.getChildAt(0)); // tap each ball in time
			return training.isMinigameRunning() ? null : true;
		}, 60000);
		waitUntil(() -> PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), player.getId(), false).getQ() == q + 1 ? true : null, 20000);
		assertTrue(PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), player.getId(), false).getHealth() < 100);

		View drink = training.findViewById(R.id.buy_energy_drink);
		waitUntil(() -> drink.getVisibility() == View.VISIBLE && drink.hasOnClickListeners() ? true : null, 20000);
		app.click(drink);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton));
		waitUntil(() -> PlayerCsvWebservice.getInstance().getPlayer(LoginTokenProvider.get(), player.getId(), false).getHealth() == 100 ? true : null, 20000);
	}

	/** J37: the coach screen from the menu names each action; a usable action is used at once, and its event is shown. */
	@Test
	public void usesACoachActionFromTheCoachScreen() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		app.openFromMenu(R.string.coachactivity);
		CoachActivity coach = app.waitFor(CoachActivity.class, 20000);
		app.waitForText(coach.getString(R.string.coachaction_pressing_descr), 20000);
		String activate = coach.getString(R.string.coach_action_activate);
		View use = waitUntil(() -> find(coach.getWindow().getDecorView(), activate), 20000);
		app.click(use);
		waitUntil(() -> ShadowToast.shownToastCount() > 0 ? true : null, 20000);
	}

	/**
	 * J38 (its trigger, a lost league match with a surprise shown live, is the match screens'): the
	 * coach's interview offered for such a match, "motivate" raises the team's morale.
	 */
	@Test
	public void coachInterviewAfterALostSurpriseMatchRaisesMorale() throws Exception {
		AppDriver app = new AppDriver();
		MainMenuActivity main = (MainMenuActivity) app.startAsNewUser();
		Team team = MyTeamHolder.getInstance().getTeam();
		InventoryEntity coach = waitUntil(() -> CachedInventory.getInstance().findInventoryEntityByType("Coach"), 20000);
		Map<String, String> lost = new HashMap<>();
		lost.put("id", "1");
		lost.put("league", "1");
		lost.put("surprise", "1");
		DialogTools.showCoachComment(main, coach, new Match(lost), team);
		app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnMotivate));
		waitUntil(() -> {
			MyTeamHolder.getInstance().expire();
			try {
				return MyTeamHolder.getInstance().getTeam().getMorale() > team.getMorale() ? true : null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 20000);
	}

	/** J39: with an academy and a rookie contract bought in the shop, the academy signs a rookie within the contract's range. */
	@Test
	public void academySignsARookieWithAContract() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		String token = LoginTokenProvider.get();
		for (ShopItem item : ShopCsvWebservice.getInstance().getShopItems(token)) {
			if (item.getName().equals("Academy") || item.getName().equals("Rookie Contract")) {
				assertTrue(ShopCsvWebservice.getInstance().buyShopItem(token, item.getId()) > 0);
			}
		}
		CachedInventory.getInstance().updateInventoryFromServer();
		List<Player> squad = TeamCsvWebservice.getInstance().getTeamPlayers(token);
		app.openFromMenu(R.string.menu_academy);
		AcademyActivity academy = app.waitFor(AcademyActivity.class, 20000);
		ViewGroup contracts = academy.findViewById(R.id.rookie_contracts_container);
		app.click(waitUntil(() -> contracts.getChildCount() > 0 ? contracts.getChildAt(0) : null, 20000));
		app.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> TeamCsvWebservice.getInstance().getTeamPlayers(token).size() == squad.size() + 1 ? true : null, 20000);
		// of the strength that the silver contract names: 41 to 70
		for (Player p : TeamCsvWebservice.getInstance().getTeamPlayers(token))
			if (squad.stream().noneMatch(o -> o.getId() == p.getId())) assertTrue(p.getQ() + "", p.getQ() >= 41 && p.getQ() <= 70);
	}
}
