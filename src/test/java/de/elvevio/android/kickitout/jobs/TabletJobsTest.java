package de.elvevio.android.kickitout.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.elvevio.android.kickitout.AppDriver;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.ChallengesHolder;
import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.model.PopupMenuEntry;
import de.elvevio.android.kickitout.tablet.ProfileFragment;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The jobs of the tablet's shell and home, and the profile on the tablet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletJobsTest {

	/** the icon of the tablet menus that opens this fragment, or null while the menus are not built */
	static View menuIcon(Activity tablet, Class<?> fragment) {
		for (int menu : new int[] { R.id.menu1, R.id.menu2, R.id.menu3 }) {
			ViewGroup group = tablet.findViewById(menu);
			for (int i = 0; group != null && i < group.getChildCount(); i++) {
				View icon = group.getChildAt(i).findViewById(R.id.imageButton);
				if (((PopupMenuEntry) icon.getTag(R.id.KEY_POPUP_MENU_ENTRY)).getActivityClass() == fragment) return icon;
			}
		}
		return null;
	}

	/** an event of the server reaches the tablet's event box */
	@Test
	public void serverEventShowsInTheEventBox() throws Exception {
		AppDriver app = new AppDriver();
		Activity tablet = app.startAsNewUser();
		TeamCsvWebservice.getInstance().sendGenericMessage(LoginTokenProvider.get(), MyTeamHolder.getInstance().getTeam().getId(), "NO_FRIENDLY_OPPONENT", "");
		app.waitForText(tablet.getString(R.string.no_friendly_opponent), 20000);
	}

	/** the tablet home shows the team's open challenge and its team-info entry */
	@Test
	public void tabletHomeShowsChallengeAndTeamInfo() throws Exception {
		AppDriver app = new AppDriver();
		Activity tablet = app.startAsNewUser();
		app.waitForText(ChallengesHolder.getInstance().getFirstActiveChallenge().get("description"), 10000);
		app.waitForText(tablet.getString(R.string.new_message_event).replace("$n", "1"), 10000);
	}

	/** the profile icon of the tablet menu opens the profile, which saves the kik name */
	@Test
	public void tabletProfileSavesTheKikName() throws Exception {
		AppDriver app = new AppDriver();
		Activity tablet = app.startAsNewUser();
		MenuJobsTest.until(() -> ((ViewGroup) tablet.findViewById(R.id.menu3)).getChildCount() > 0);
		app.click(menuIcon(tablet, ProfileFragment.class));
		MenuJobsTest.until(() -> tablet.findViewById(R.id.txtKikUsername) != null);
		((EditText) tablet.findViewById(R.id.txtKikUsername)).setText("kiktablet");
		app.click(R.id.btnSaveKik);
		app.waitForText(tablet.getString(R.string.message_settings_saved), 10000);
		assertEquals("kiktablet", TeamCsvWebservice.getInstance().getTeamSetting(LoginTokenProvider.get(), "kikUsername"));
	}
}
