/*
 * Shows and edits a team's profile: Kik username, email address, birthday, local toggles for
 * sound, vibration, service, tutorial, design and analyses, plus extensions, bonus code,
 * terms-acceptance date, a QR code and a start-over button. update() loads the Kik name, email,
 * extensions and the device team count into fields before calling super.update(). updateUI() then
 * reads those fields to fill the views, so they show whatever the last load left. Save buttons and
 * the birthday picker write back through the team-settings webservice or the activity. Checkbox
 * changes reach onCheckedChanged, which persists each flag under its own key.
 */
package de.elvevio.android.kickitout.tablet;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.viewmodel.CreationExtras;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.game.TeamActionExecutor;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.webservice.TeamCsvWebservice;
import de.elvevio.android.tools.AnimatedButtonListener;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.FontManager;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.Calendar;
import java.util.List;

public class ProfileFragment extends BaseKickitoutFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Filled by update() and overwritten from the text field just before a save, so doSaveKik
     * sends what the user typed.
     */
    private String kik;
    private String email;
    private List<Extension> extensions;
    /**
     * Starts at 0, so if update() fails before counting, updateUI shows 0 and keeps the start-over
     * button reachable.
     */
    private int teamsOnDevice = 0;

    /**
     * Only delegates to the superclass, so the default extras are unchanged.
     */
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = setupLayout(inflater, R.layout.frag_profile, container);
        result.findViewById(R.id.btnSaveKik).setOnClickListener(new AnimatedButtonListener(myActivity, this));
        result.findViewById(R.id.btnSaveEmail).setOnClickListener(new AnimatedButtonListener(myActivity, this));
        Button birthdayButton = (Button) result.findViewById(R.id.btnWriteBirthday);
        // Once ENTERED_BIRTHDAY is set, the button is disabled on each view creation, so a
        // birthday is sent at most once per that flag.
        if(myActivity.getBooleanSetting("ENTERED_BIRTHDAY"))
            birthdayButton.setEnabled(false);
        birthdayButton.setOnClickListener(v -> {
            
                // The month argument is zero-based, so the picker opens on 1 February 1970.
                DatePickerDialog pickerDlg = new DatePickerDialog(getActivity(), R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The webservice call is made off the UI thread; only the success handling
                        // is posted back.
                        executeInBackground(new Runnable() {
                            @Override
                            public void run() {
                                Calendar c = Calendar.getInstance();
                                // Only the date fields are set, so the current time of day
                                // remains; the value sent is epoch milliseconds as a decimal
                                // string.
                                c.set(year, month, day);
                                try {
                                    // Only a reply of "ok" (any case) counts as success; any other
                                    // reply gives no message and leaves the flag unset.
                                    if ("ok".equalsIgnoreCase(TeamCsvWebservice
                                            .getInstance().saveTeamSetting(LoginTokenProvider.get(),
                                                    "birthday", Long.toString(c.getTime().getTime())))) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                myActivity.setBooleanSetting("ENTERED_BIRTHDAY", true);
                                                showTextEvent(getString(R.string.message_settings_saved));
                                                // Reloads the profile so the views reflect the saved
                                                // setting.
                                                updateAsync();
                                            }
                                        });

                                    }
                                } catch (ConnectivityException e) {
                                    // On a connectivity failure the flag stays unset, so the
                                    // button remains enabled for another try.
                                    showError(R.string.error_no_server);
                                }
                            }
                        });
                    }
                }, 1970, 1, 1);
                pickerDlg.setTitle(R.string.button_age_3);
                pickerDlg.show();
            });
        return result;
    }

    /**
     * A null or empty name returns false without contacting the server, so saving an empty field
     * shows the server-error message in onClick.
     */
    private boolean doSaveKik() {
        if (!TextUtils.isEmpty(kik)) {
            return myActivity.saveTeamSetting("kikUsername", kik);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSaveKik) {
            EditText txtKik = (EditText) getFragmentView().findViewById(
                    R.id.txtKikUsername);
            // The text is read here on the UI thread, before the background task starts.
            kik = txtKik.getText().toString();
            executeInBackground(() -> {
                    // The fragment may be detached by the time the task runs; getString would then
                    // throw, so the task stops.
                    if (!isAdded())
                        return;

                    boolean success = doSaveKik();
                    if (success)
                        showTextEvent(getString(R.string.message_settings_saved));
                    else
                        showTextEvent(getString(R.string.message_error_server));
                });
        }
        if (v.getId() == R.id.btnSaveEmail) {
            EditText txtEmail = (EditText) getFragmentView().findViewById(
                    R.id.txtEmailAddress);
            email = txtEmail.getText().toString();
            // The first Handler reports the saved address and the second reports a failed password
            // mail. Both are created with no looper argument, so they bind to the UI thread that
            // runs onClick.
            new TeamActionExecutor(myActivity, team)
                    .saveEmailAddressAndSendPassword(
                            // saved
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    showTextEvent(getString(R.string.message_email_saved));
                                }
                            },

                            // email send error
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    showTextEvent(getString(R.string.error_password_mail_not_sent));
                                }
                            }, email);
        }

        if (v.getId() == R.id.btnStartOver) {
            // Only "yes" triggers startOver; "no" has no callback.
            DialogTools.showYesNoDialog(myActivity, getString(R.string.question_startover), view -> myActivity.startOver(),
                    null);
        }
    }

    /**
     * A ConnectivityException aborts the remaining loads. For example, if the email fetch fails,
     * kik is already new while extensions and teamsOnDevice keep their old values. super.update()
     * still runs because the exception is not rethrown.
     */
    @Override
    protected void update() {

        try {
            /*
             * What's the KIK username of this team?
             */
            kik = TeamCsvWebservice.getInstance().getTeamSetting(
                    LoginTokenProvider.get(), "kikUsername");

            /*
             * And the email address?
             */
            email = TeamCsvWebservice.getInstance().getTeamSetting(
                    LoginTokenProvider.get(), "email");

            /*
             * Extensions?
             */
            extensions = myActivity.getYourExtensions();

            /*
             * How many teams are on this device?
             */
            teamsOnDevice = TeamCsvWebservice.getInstance()
                            .countTeamsRegisteredOnDevice();

        } catch (ConnectivityException e) {
            showError(R.string.error_no_server);
        }
        super.update();
    }

    @Override
    protected void updateUI() {
        TextView txtBonusCode = (TextView) getFragmentView().findViewById(
                R.id.txtBonusCode);
        txtBonusCode.setText(getTeam().get("bonusCode"));

        EditText txtKik = (EditText) getFragmentView().findViewById(
                R.id.txtKikUsername);
        txtKik.setText(kik);

        EditText txtEmail = (EditText) getFragmentView().findViewById(
                R.id.txtEmailAddress);
        txtEmail.setText(email);

        TextView txtAgbDate = (TextView) getFragmentView().findViewById(
                R.id.txtAgbDate);
        txtAgbDate.setText(GUITools.formatDateTime(getTeam().getAcceptedAgbDate(), getResources().getConfiguration().locale));

        CheckBox chkWithSound = (CheckBox) getFragmentView().findViewById(
                R.id.chkWithSound);
        chkWithSound.setChecked(myActivity.withSound());
        // On the first pass the listener is attached after setChecked, so restoring the state
        // saves nothing. On later passes it is already attached, but a checkbox only notifies when
        // its value actually changes.
        chkWithSound.setOnCheckedChangeListener(this);

        CheckBox chkVibrate = (CheckBox) getFragmentView().findViewById(
                R.id.chkVibrate);
        chkVibrate.setChecked(myActivity
                .getBooleanSetting("VIBRATE_BEFORE_MATCH"));
        chkVibrate.setOnCheckedChangeListener(this);

        CheckBox chkContinueService = (CheckBox) getFragmentView()
                .findViewById(R.id.chkContinueService);
        chkContinueService.setChecked(myActivity
                .getBooleanSetting("CONTINUE_SERVICE_ON_FINISH"));
        chkContinueService.setOnCheckedChangeListener(this);

        CheckBox chkTutorial = (CheckBox) getFragmentView().findViewById(
                R.id.chkTutorial);
        SharedPreferences prefs = myActivity.getSharedPreferences("KickItOutPrefs", Context.MODE_PRIVATE);
        // These three flags are read from the "KickItOutPrefs" file with defaults true, false and
        // false when no value is stored.
        chkTutorial.setChecked(prefs.getBoolean("SHOW_TUTORIAL", true));
        chkTutorial.setOnCheckedChangeListener(this);

        CheckBox chkDesignKio5 = (CheckBox) getFragmentView().findViewById(R.id.chkDesignKio5);
        chkDesignKio5.setChecked(prefs.getBoolean("DESIGN_KIO5", false));
        chkDesignKio5.setOnCheckedChangeListener(this);

        CheckBox chkHideAnalyses = (CheckBox) getFragmentView().findViewById(R.id.chkHideAnalyses);
        chkHideAnalyses.setChecked(prefs.getBoolean("HIDE_ANALYSES", false));
        chkHideAnalyses.setOnCheckedChangeListener(this);


        getFragmentView().findViewById(R.id.imgPayPalIcon).setVisibility(View.GONE);

        String xt = getString(R.string.extensions) + ": ";
        // Each name is followed by " · ", including the last. A count is added only when more than
        // one is allowed. For example, maxAllowed 3, monthCount 2 and count 1 give "Name (3) · ".
        // A null list leaves just the label.
        if (extensions != null) for (Extension e : extensions) {

            xt += e.getName();
            if (e.getMaxAllowed() > 1)
                xt += " (" + Integer.toString(e.getMonthCount() + e.getCount()) + ")";
            xt+=" · ";

        }
        TextView tvExt = (TextView) getFragmentView().findViewById(R.id.txtExtensions);
        tvExt.setText(xt);

        // The "$n" placeholder in the description is replaced by the count.
        fillTextView(R.id.txtTeams, getString(R.string.descr_teams_on_device).replace("$n", Integer.toString(teamsOnDevice)));

        // Release builds hide start-over once five or more teams are on the device. Debug builds
        // take the else branch and show it regardless of the count.
        if(!KickItOutApplication.getInstance().isDebugVersion() && teamsOnDevice >= 5)
            vanishView(R.id.btnStartOver);
        else {
            // The listener is reattached on each pass, replacing the previous one.
            getFragmentView().findViewById(R.id.btnStartOver).setOnClickListener(new AnimatedButtonListener(myActivity, this));
            showView(R.id.btnStartOver);
        }


        // QRCode:
        Bitmap b = myActivity.generateBarCode("kio://buddy/"+getTeam().getId());
        if(b!=null) {
            ImageView iv = (ImageView) getFragmentView().findViewById(R.id.imgBitmap);
            iv.setImageBitmap(b);
        }


        super.updateUI();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch tests a different id, so one change persists exactly one flag.
        if (buttonView.getId() == R.id.chkWithSound) {
            myActivity.setWithSound(isChecked);
        }
        if (buttonView.getId() == R.id.chkContinueService) {
            myActivity
                    .setBooleanSetting(
                            "CONTINUE_SERVICE_ON_FINISH",
                            isChecked);
        }
        if (buttonView.getId() == R.id.chkVibrate) {
            myActivity.setBooleanSetting(
                    "VIBRATE_BEFORE_MATCH", isChecked);
        }
        if (buttonView.getId() == R.id.chkTutorial) {
            myActivity
                    .setBooleanSetting("SHOW_TUTORIAL", isChecked);
        }
        if (buttonView.getId() == R.id.chkDesignKio5) {
            myActivity
                    .setBooleanSetting("DESIGN_KIO5", isChecked);
            // Switching design resets the fonts, reinitialises FontManager with the new choice and
            // sets the three cached text-colour values to 0.
            GUITools.resetFonts();
            FontManager.init(isChecked, myActivity.getAssets());
            GUITools.KIO_TEXTCOLOR_HIGHLIGHT_INT = 0;
            GUITools.KIO_TEXTCOLOR_INT = 0;
            GUITools.KIO_TEXTCOLOR_BUTTON_INT = 0;
        }
        if (buttonView.getId() == R.id.chkHideAnalyses) {
            myActivity
                    .setBooleanSetting("HIDE_ANALYSES", isChecked);
        }
    }
}
