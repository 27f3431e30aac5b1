/*
 * Lets the player edit profile settings, register an email or birthday, save a kik username and
 * view their extensions and buddy code. onResume sets each checkbox from stored settings and then
 * attaches this activity as its listener, so onCheckedChanged writes every later toggle back under
 * the same setting key. update() fetches the username, email, team count and extensions into
 * fields, and updateUI() reads those fields to fill the views. Button actions do their network
 * work inside progress dialogs and return to the main thread through the shared handler.
 */
package de.elvevio.android.kickitout;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FontManager;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.tools.TutorialManager;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Calendar;
import java.util.List;

public class ProfileActivity extends BaseKickitoutActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Bound to the thread that constructs the activity, so runnables posted from progress-dialog
     * or background work touch views on that thread.
     */
    private Handler handler = new Handler();

    private EditText edKikUsername;
    private EditText edEmail;

    /**
     * These four fields are written by update() and read by updateUI(); teamsOnDevice stays 0
     * until a count has been fetched without error.
     */
    private List<Extension> yourExtensions;

    private String kikUsername;
    private String email;

    private int teamsOnDevice = 0;

    /**
     * Returns true only when the email field is non-empty and registerEmailAddress accepts it. An
     * empty field sends no request and returns false, and a ConnectivityException is reported
     * through the handler-based warning, because this runs on the progress-dialog worker rather
     * than the UI thread.
     */
    private boolean doSendPassword() {
        boolean result = false;

        String email = ((EditText) findViewById(R.id.edEmail)).getText().toString();

        if (!TextUtils.isEmpty(email)) {

            try {
                if (registerEmailAddress(email)) {
                    return true;
                }
            } catch (final ConnectivityException e) {
                showConnectivityWarningUsingHandler(e.getCode());
            }

        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each id is checked in its own if, and a checkbox matches at most one branch, so one
        // toggle writes one setting.
        if (buttonView.getId() == R.id.cbWithSound) {
            setWithSound(isChecked);
        }
        if (buttonView.getId() == R.id.cbVibrateTimeout) {
            setBooleanSetting("VIBRATE_BEFORE_MATCH", isChecked);
        }
        if (buttonView.getId() == R.id.cbOpenOverviewAfterMatch) {
            setBooleanSetting("CONTINUE_SERVICE_ON_FINISH", isChecked);
        }
        // Only checking the box resets tutorial progress; unchecking does nothing, and the
        // checkbox state itself is never stored.
        if (buttonView.getId() == R.id.cbReplayTutorial) {
            if (isChecked)
                TutorialManager.getInstance(this).resetProgress();
        }
        if (buttonView.getId() == R.id.cbShowTutorial) {
            setBooleanSetting("SHOW_TUTORIAL", isChecked);
        }
        if (buttonView.getId() == R.id.cbChangeDesign) {
            // Stores the design flag, clears cached fonts and loads the fonts for the chosen
            // design; the three GUITools color ints are set to 0 so values held from the previous
            // design are no longer used.
            setBooleanSetting("DESIGN_KIO5", isChecked);
            GUITools.resetFonts();
            FontManager.init(isChecked, getAssets());
            GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT = GUITools.KIO_TEXTCOLOR_INT = GUITools.KIO_TEXTCOLOR_BUTTON_INT = 0;
        }
        if (buttonView.getId() == R.id.cbHideAnalyses) {
            setBooleanSetting("HIDE_ANALYSES", isChecked);
        }
        if (buttonView.getId() == R.id.cbTopCornerNavigation) {
            setBooleanSetting("TOP_CORNER_NAVIGATION", isChecked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Hidden at first; updateUI() decides whether the stop row is shown.
        vanishView(R.id.ll_stop);

        final Button btSendMail = (Button) findViewById(R.id.btSendMail);
        GUITools.setTypeface(btSendMail, this.getAssets());
        btSendMail.setOnClickListener(v -> {
            GUITools.playButtonAnim(getBaseContext(), v);
            // Disabled while the request runs so repeated taps cannot queue more requests; it is
            // re-enabled 200 ms after doSendPassword returns, whether or not it succeeded.
            btSendMail.setEnabled(false);
            DialogTools.doWithProgressDialog(
                    ProfileActivity.this,
                    getResources().getString(R.string.please_wait),
                    () -> {
                        final boolean success = doSendPassword();
                        handler.postDelayed(() -> btSendMail.setEnabled(true), 200);
                    }
            );
        });

        // Kept as fields because updateUI() fills them and the send button reads the username from
        // them.
        edEmail = (EditText) findViewById(R.id.edEmail);
        edKikUsername = (EditText) findViewById(R.id.edKikUsername);

        final Button btSend = (Button) findViewById(R.id.btSend);
        btSend.setOnClickListener(createAnimatedClickListener(
                () -> {
                    btSend.setEnabled(false);
                    DialogTools.doWithProgressDialog(
                            ProfileActivity.this,
                            getResources().getString(R.string.please_wait),
                            () -> {
                                // On success the screen closes; on failure it stays open with the
                                // invalid-kikname message in tvError. Either way the button is
                                // re-enabled on the main thread.
                                boolean success = saveTeamSetting("kikUsername", edKikUsername.getText().toString());

                                handler.post(() -> {
                                    btSend.setEnabled(true);
                                    if (success) {
                                        finish();
                                    } else {
                                        ((TextView) findViewById(R.id.tvError)).setText(getResources().getText(R.string.error_invalid_kikname));
                                    }
                                });
                            }
                    );
                }
        ));

        final Button btKiccertRegister = (Button) findViewById(R.id.btKiccertRegister);
        // ENTERED_BIRTHDAY is stored only after the server confirms, so once registered the button
        // stays disabled on later visits.
        final boolean enteredBirthday = getBooleanSetting("ENTERED_BIRTHDAY");

        if (enteredBirthday) {
            btKiccertRegister.setEnabled(false);
        }

        btKiccertRegister.setOnClickListener(view -> {

            // The chosen date is uploaded in the background as epoch milliseconds.
            // Calendar.set(year, month, day) leaves hour, minute and second from the current time,
            // so the sent value includes today's time of day. Only a reply equal to "ok" ignoring
            // case stores the flag, shows the toast and refreshes; any other reply changes nothing
            // on screen.
            DatePickerDialog dlg = new DatePickerDialog(ProfileActivity.this, R.style.my_dialog_theme, (datePicker, year, month, day) -> executeInBackground(() -> {
                final Calendar c = Calendar.getInstance();
                c.set(year, month, day);

                try {
                    if ("ok".equalsIgnoreCase(TeamCsvWebservice.getInstance().saveTeamSetting(LoginTokenProvider.get(), "birthday", Long.toString(c.getTime().getTime())))) {
                        handler.post(() -> {
                            setBooleanSetting("ENTERED_BIRTHDAY", true);
                            Toast.makeText(ProfileActivity.this, R.string.registered_for_kiccert, Toast.LENGTH_SHORT).show();
                            updateAsync();
                        });

                    }
                } catch (ConnectivityException e) {
                    showConnectivityWarningUsingHandler(e.getCode());
                }

            }), (int) 1970, 1, 1);

            dlg.setTitle(R.string.label_birthday);

            dlg.show();
        });


        // Hidden at creation; updateUI() shows it depending on build type and team count.
        vanishView(R.id.ll_startOver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CompoundButton cbWithSound = (CheckBox) findViewById(R.id.cbWithSound);
        // The checked state is set before the listener is attached, so restoring the stored value
        // on this pass does not call onCheckedChanged and rewrite the setting.
        cbWithSound.setChecked(withSound());
        cbWithSound.setOnCheckedChangeListener(this);

        CompoundButton cbReplayTutorial = (CheckBox) findViewById(R.id.cbOpenOverviewAfterMatch);
        cbReplayTutorial.setChecked(getBooleanSetting("CONTINUE_SERVICE_ON_FINISH"));
        cbReplayTutorial.setOnCheckedChangeListener(this);

        CompoundButton cbVibrateBeforeMatch = (CheckBox) findViewById(R.id.cbVibrateTimeout);
        // Vibration defaults to true when no value is stored yet.
        cbVibrateBeforeMatch.setChecked(getBooleanSetting("VIBRATE_BEFORE_MATCH", true));
        cbVibrateBeforeMatch.setOnCheckedChangeListener(this);

        CompoundButton cbReplayTutorial2 = (CheckBox) findViewById(R.id.cbReplayTutorial);
        // The replay-tutorial row only appears in debug versions; in release builds its listener
        // is never attached.
        if (!KickItOutApplication.getInstance().isDebugVersion()) {
            vanishView(R.id.ll_resetProgress);
        } else {
            cbReplayTutorial2.setOnCheckedChangeListener(this);
        }

        vanishView(R.id.ll_changeDesign);

        // These four checkboxes read "KickItOutPrefs" directly with their own defaults:
        // SHOW_TUTORIAL true, the others false.
        SharedPreferences pref = getSharedPreferences("KickItOutPrefs", 0);
        CompoundButton cbShowTutorial = (CheckBox) findViewById(R.id.cbShowTutorial);
        cbShowTutorial.setChecked(pref.getBoolean("SHOW_TUTORIAL", true));
        cbShowTutorial.setOnCheckedChangeListener(this);

        CompoundButton cbChangeDesign = (CheckBox) findViewById(R.id.cbChangeDesign);
        cbChangeDesign.setChecked(pref.getBoolean("DESIGN_KIO5", false));
        cbChangeDesign.setOnCheckedChangeListener(this);

        CompoundButton cbHideAnalyses = (CheckBox) findViewById(R.id.cbHideAnalyses);
        cbHideAnalyses.setChecked(pref.getBoolean("HIDE_ANALYSES", false));
        cbHideAnalyses.setOnCheckedChangeListener(this);

        CompoundButton cbTopCornerNav = (CheckBox) findViewById(R.id.cbTopCornerNavigation);
        cbTopCornerNav.setChecked(pref.getBoolean("TOP_CORNER_NAVIGATION", false));
        cbTopCornerNav.setOnCheckedChangeListener(this);

    }

    @Override
    protected void update() {
        try {
            // All three web calls share one try; if one throws, the rest are skipped and their
            // fields keep earlier values. Extensions are fetched after the try in every case.
            kikUsername = TeamCsvWebservice.getInstance().getTeamSetting(LoginTokenProvider.get(), "kikUsername");
            email = TeamCsvWebservice.getInstance().getTeamSetting(LoginTokenProvider.get(), "email");

            teamsOnDevice = TeamCsvWebservice.getInstance().countTeamsRegisteredOnDevice();

        } catch (final ConnectivityException e) {
            showConnectivityWarningUsingHandler(e.getCode());
        }

        yourExtensions = getYourExtensions();

        super.update();
    }

    @Override
    protected void updateUI() {

        String text = getString(R.string.label_number_teams_registered);
        // The label holds a "$n" placeholder; with 3 teams it is replaced by "3".
        text = text.replace("$n", Integer.toString(teamsOnDevice));
        fillTextView(R.id.tvTeamsRegistered, text);

        // Start over is offered in debug versions or below 5 teams: 4 teams shows it, 5 hides it.
        // The confirmation calls startOver only on yes.
        if (KickItOutApplication.getInstance().isDebugVersion() || (teamsOnDevice < 5)) {
            showView(R.id.ll_startOver);

            bindAnimatedButton(R.id.ll_startOver, () -> DialogTools.showYesNoDialog(ProfileActivity.this,
                    ProfileActivity.this.getString(R.string.label_really_start_over),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startOver();
                        }
                    }, null));
        } else {
            vanishView(R.id.ll_startOver);
        }

        // For isKng() the start-over row and team count are hidden whatever the check above
        // decided, and ll_stop is shown only in the "career" scenario; otherwise ll_stop is always
        // shown.
        if (isKng()) {
            vanishView(R.id.ll_startOver);
            vanishView(R.id.tvTeamsRegistered);
            if ("career".equals(getTeam().getScenario())) {
                showView(R.id.ll_stop);
            }
        } else {
            showView(R.id.ll_stop);
        }

        final TextView tvAcceptedTosDate = (TextView) findViewById(R.id.tvAcceptedTosDate);
        tvAcceptedTosDate.setText(GUITools.formatDateTime(team.getAcceptedAgbDate(), getResources().getConfiguration().locale));

        ViewGroup vgExt = (ViewGroup) findViewById(R.id.ll_extensions);
        // The extension list is rebuilt on every refresh, so old rows are removed first.
        vgExt.removeAllViews();

        BitmapDrawable unknownExtensionDrawable = getBitmapDrawable("pack_unknown");
        for (Extension ext : yourExtensions) {
            // Only ids below 900 get a row. For id 12 the drawable "pack_12" is looked up, falling
            // back to "pack_unknown", and a count of 3 shows as "3x".
            if (ext.getId() < 900) {

                View v1 = getLayoutInflater().inflate(R.layout.category_view, null);
                GUITools.setTypefaceByTag(v1);

                TextView tvExtName = ((TextView) v1.findViewById(R.id.tvCatName));
                tvExtName.setText(ext.getName());

                Drawable d = getDrawable("pack_" + ext.getId());
                if (d == null) d = unknownExtensionDrawable;
                ((ImageView) v1.findViewById(R.id.ivExtLogo)).setImageDrawable(d);

                ((TextView) v1.findViewById(R.id.tvCatCount)).setText(Integer.toString(ext.getCount()) + "x");

                vgExt.addView(v1);
            }
        }

        edKikUsername.setText(kikUsername);
        edEmail.setText(email);

        ((TextView) findViewById(R.id.tvBonusCode)).setText(team.get("bonusCode"));

        String adress = "kio://buddy/" + getTeam().getId();
        Bitmap bmap = generateBarCode(adress);
        if (bmap != null) {
            ((ImageView) findViewById(R.id.ivBuddyCode)).setImageBitmap(bmap);
        }

        super.updateUI();
    }
}
