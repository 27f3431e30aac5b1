/*
 * Logs a team in with its id and password, or asks the server to resend the password for a team
 * name; both run under a progress dialog. The server calls run in the background and report back
 * on the UI thread. A successful login clears the old team data, stores the token globally and for
 * the career scenario, turns the tutorial off and replaces this screen with the main activity.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.elvevio.android.kickitout.game.GameManager;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

public class LoginActivity extends BaseKickitoutActivity implements View.OnClickListener {

    /**
     * Built on the UI thread, so login results posted to it run there.
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.loginlink) {
            doLogin();
        }
        if (v.getId() == R.id.resend) {
            doResend();
        }
    }

    /**
     * The team id is trimmed before sending, but the password is sent exactly as typed.
     */
    private void doLogin() {
        final EditText teamid = (EditText) findViewById(R.id.teamid);

        final EditText password = (EditText) findViewById(R.id.password);
        DialogTools.doWithProgressDialog(this, getResources().getString(R.string.msg_loading_please_wait), () -> {

            String result = GameManager.login(LoginActivity.this, teamid.getText().toString().trim(), password.getText().toString());

            handler.post(() -> {
                // A result counts as a token only if it is non-empty, is not the text null, does
                // not start with error and has a trimmed length equal to the app's token length.
                // Anything else shows the failure message.
                if (result != null && !result.equals("") && !result.equals("null") && !result.startsWith("error") && result.trim().length() == KickItOutApplication.LOGIN_TOKEN_LENGTH) {
                    // Old team data is cleared before the new token is saved, so no data from a
                    // previous team is left.
                    clearInternalTeamData();

                    LoginTokenProvider.saveLoginToken(result);
                    saveTokenForScenario("career", result);
                    setBooleanSetting("SHOW_TUTORIAL", false);

                    Intent intent = new Intent(LoginActivity.this, KickitoutActivity.class);
                    startActivity(intent);
                    // finish takes the login screen off the back stack, so Back does not return to
                    // it.
                    finish();
                } else {
                    fillTextView(R.id.infos, getString(R.string.msg_login_not_successful));
                }
            });
        });
    }

    private void doResend() {
        // The team name is read on the UI thread before the background task starts.
        String name = ((EditText) findViewById(R.id.teamname)).getText().toString();
        DialogTools.doWithProgressDialog(LoginActivity.this, getResources().getString(R.string.msg_loading_please_wait), new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean result = resendPassword(name);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result==true)
                                fillTextView(R.id.infos, getString(R.string.msg_password_resent));
                            else
                                fillTextView(R.id.infos, getString(R.string.msg_password_not_resent));
                        }
                    });
                } catch (ConnectivityException e) {
                    // A network failure shows the connectivity warning instead of a result
                    // message.
                    showConnectivityWarningUsingHandler(e.getCode());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Tablets are locked to landscape and phones to portrait.
        if (isTablet())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        hideView(R.id.progress);

        TextView v = (TextView) findViewById(R.id.logintitle);
        GUITools.setTypeface(v, getAssets());

        ((Button) findViewById(R.id.loginlink)).setOnClickListener(new AnimatedButtonListener(this, this));
        ((Button) findViewById(R.id.resend)).setOnClickListener(new AnimatedButtonListener(this, this));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so no options menu opens; every other key goes to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_MENU) return true; //override default menu action

        return super.onKeyDown(keyCode,event);
    }
}
