package de.elvevio.android.kickitout;

import static org.junit.Assert.assertEquals;

import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.tools.GUITools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start as a new user makes it: launcher, welcome screen, "start now" (automatic registration
 * on the game-server stand-in), then the main menu of the new team, on a phone and on a tablet.
 * This is also the README's start command, which prints the screens it passes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Checks what a finished start leaves behind: a saved login token of 24 characters after
	 * trimming, and the held team's name and its cash formatted as a price on screen, each within
	 * 30 seconds.
	 */
	private static void assertShowsTeam(AppDriver app) throws Exception {
		assertEquals(24, LoginTokenProvider.get().trim().length());
		Team team = MyTeamHolder.getInstance().getTeam();
		app.waitForText(team.getName(), 30000);
		app.waitForText(GUITools.formatPrice(team.getCash()), 30000);
	}

	@Test
	public void phoneRegistersANewTeamAndShowsItsMainMenu() throws Exception {
		AppDriver app = new AppDriver();
		// On a phone the start ends on MainMenuActivity.
		assertEquals(MainMenuActivity.class, app.startAsNewUser().getClass());
		assertShowsTeam(app);
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void tabletRegistersANewTeamAndShowsItsMainScreen() throws Exception {
		AppDriver app = new AppDriver();
		// The sw800dp landscape qualifiers make the same start end on TabletActivity instead of
		// the main menu.
		assertEquals(TabletActivity.class, app.startAsNewUser().getClass());
		assertShowsTeam(app);
	}
}
