package de.elvevio.android.kickitout;

import android.content.Intent;
import android.os.Bundle;

import de.elvevio.android.kickitout.game.MyTeamHolder;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.transport.ConnectivityException;

/**
 * Shows the terms of use. Accepting them on the server leads back to the start screen, which
 * loads the team again.
 */
public class AgbActivity extends BaseKickitoutActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agb);

		bindAnimatedButton(R.id.button_accept_agb, () -> executeInBackground(() -> {
			try {
				// A false answer does nothing, so the user stays on this screen with the accept
				// button.
				if (TeamCsvWebservice.getInstance().acceptAgb(LoginTokenProvider.get())) {
					// The cached team is expired so the start screen loads it fresh instead of
					// reusing the team from before the acceptance.
					MyTeamHolder.getInstance().expire();
					startActivity(new Intent(this, KickitoutActivity.class));
					finish();
				}
			} catch (ConnectivityException e) {
				showConnectivityWarningUsingHandler(e.getCode());
			}
		}));
	}
}
