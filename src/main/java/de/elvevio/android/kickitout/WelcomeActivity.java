/*
 * Shows the welcome screen, whose buttons lead to login, detailed registration, one-tap
 * auto-registration or a credits dialog. Auto-registration runs inside
 * DialogTools.doWithProgressDialog. It builds a team from the device locale, random shirt colours
 * and the Android id, then sends it to TeamCsvWebservice.registerTeam. A reply that looks like a
 * login token is saved and opens KickitoutActivity as a first start. An error reply shows a
 * warning, and any exception falls back to RegisterActivity. Screen changes from that work are
 * handed back through the activity's Handler or runOnUiThread.
 */
package de.elvevio.android.kickitout;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.game.GenericTeamNameGenerator;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;

import java.util.Arrays;

public class WelcomeActivity extends BaseKickitoutActivity {

    /**
     * Created when the activity is constructed, so it posts to that thread's looper; registration
     * code uses it to navigate from inside the progress-dialog work.
     */
    private Handler handler = new Handler();

    private void doAutoRegistration() {
        DialogTools.doWithProgressDialog(this, getResources().getString(R.string.common_start_work), () -> {
            try {
                String countryCode = getResources().getConfiguration().locale.getCountry().toLowerCase();

                // The lowercased locale country must appear in Settings.COUNTRIES; anything else
                // is replaced by "de" before it is sent or used below.
                if (Arrays.asList(Settings.COUNTRIES).indexOf(countryCode) < 0) {
                    countryCode = "de"; // use de as default fallback
                }
                String language = getResources().getConfiguration().locale.getLanguage().toLowerCase();
                String shirtColorRandom = GUITools.randomColor();
                String shirtTextColorRandom = GUITools.randomColor();

                // register
                String androidId = KickItOutApplication.getInstance().getAndroidId();

                // The German generator is chosen whenever the code is "de", which includes the
                // fallback, so devices from unsupported countries also get a German-style name.
                String teamName = ("de".equalsIgnoreCase(countryCode) ? new GermanTeamNameGenerator() : new GenericTeamNameGenerator()).generate();

                // Auto-registration sends fixed values here: stadium 4, an empty style and
                // referral, and an empty last argument.
                int stadium = 4;
                String style3starRandom = "";
                String referral = "";

                String result = TeamCsvWebservice.getInstance().registerTeam(teamName, shirtColorRandom, shirtTextColorRandom, countryCode, language, androidId, referral, stadium, style3starRandom, "");
                // Success needs a non-null, non-blank reply that does not start with "error" in
                // any case and whose trimmed length equals LOGIN_TOKEN_LENGTH; the reply is saved
                // as received.
                if (result != null && !result.trim().isEmpty() && !result.toLowerCase().startsWith("error") && result.trim().length() == KickItOutApplication.LOGIN_TOKEN_LENGTH) {
                    LoginTokenProvider.saveLoginToken(result);
                    // Tracking and the switch to KickitoutActivity run on the handler's thread;
                    // finish() removes the welcome screen so back does not return to it.
                    handler.post(() -> {
                        // track
                        trackRegistration(teamName);

                        // start
                        Intent intent = new Intent(WelcomeActivity.this, KickitoutActivity.class);
                        intent.putExtra("FIRST_START", true);

                        startActivity(intent);
                        finish();
                    });
                } else {
                    // An error reply is split on ':' and its second part picks the message
                    // resource by name, e.g. "error:name" looks up "registration_error_name".
                    TextUtils.SimpleStringSplitter s = new TextUtils.SimpleStringSplitter(':');
                    s.setString(result);
                    s.next(); // skip first
                    String resultMsg = s.next().toLowerCase();
                    runOnUiThread(() -> DialogTools.showWarning(WelcomeActivity.this, getString("registration_error_" + resultMsg.toLowerCase())));
                }
            } catch (Exception e) {
                // Any exception, including one from parsing the error reply, shows the
                // connectivity warning and then posts a switch to detailed registration.
                Log.e("register", "Register exception", e);
                showConnectivityWarningUsingHandler(0);
                gotoDetailRegistration();
            }
        });

    }

    /**
     * Posts the switch to RegisterActivity and finishes this screen, so it can be called from the
     * progress-dialog work.
     */
    private void gotoDetailRegistration() {
        handler.post(() -> {
            Intent intent1 = new Intent(WelcomeActivity.this,
                    RegisterActivity.class);

            startActivity(intent1);
            finish();
        });

    }

    private void showCredits() {
        DialogTools.showCreditsDialog(this);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);
        // Tablets are locked to landscape, every other device to portrait.
        if (isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Both login buttons open LoginActivity; buttons bound to a method reference run that
        // method instead of starting an activity.
        bindAnimatedButton(R.id.button_login, LoginActivity.class);
        bindAnimatedButton(R.id.button_welcome_login, LoginActivity.class);
        bindAnimatedButton(R.id.button_register, RegisterActivity.class);
        bindAnimatedButton(R.id.button_autoregister, this::doAutoRegistration);
        bindAnimatedButton(R.id.button_credits, this::showCredits);

        TextView linkKiGo = (TextView) findViewById(R.id.link_kigo);
        // The string resource holds HTML; LinkMovementMethod makes its links tappable.
        linkKiGo.setText(Html.fromHtml(getString(R.string.welcome_check_kigo)));
        linkKiGo.setMovementMethod(LinkMovementMethod.getInstance());

        fillTextView(R.id.textview_version, KickItOutApplication.getInstance().getClientVersionName());

        // Written on every creation of this screen, so the setting is true again after any change
        // made elsewhere.
        setBooleanSetting("TOP_CORNER_NAVIGATION", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed and does nothing here; all other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // ignore
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
