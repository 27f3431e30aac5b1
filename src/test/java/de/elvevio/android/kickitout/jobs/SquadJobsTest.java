package de.elvevio.android.kickitout.jobs;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.PlayersActivity;
import de.elvevio.android.kickitout.PlayerDetailActivity;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.MyPlayersHolder;
import de.elvevio.android.kickitout.model.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SquadJobsTest {

	@Test
	public void squadByPosition() throws Exception {
		AppDriver app = new AppDriver();
		app.startAsNewUser();
		app.click(R.id.menu_players);
		app.waitFor(PlayersActivity.class, 20000);
		Player p = MyPlayersHolder.getInstance().getCachedPlayers().get(0);
		app.waitForText(p.getName(), 20000);
	}
}
