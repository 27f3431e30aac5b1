/*
 * Shows a server survey one question at a time and posts the player's answers. update fetches the
 * current survey, and a connectivity failure turns it into null. updateUI then renders the
 * question whose index is kept in the activity's int setting "survey_current_question". The
 * constructor resets that index to 0. A successful vote raises the index by one and calls
 * updateAsync, so the next rendering moves on to the following question. Once the index passes the
 * last question, only the "no input" view is shown.
 */
package de.elvevio.android.kickitout.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.elvevio.android.kickitout.BaseKickitoutActivity;
import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.R;
import de.elvevio.android.kickitout.model.Question;
import de.elvevio.android.kickitout.model.QuestionOption;
import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Survey;
import de.elvevio.android.kickitout.webservice.SurveyWebservice;
import de.elvevio.android.tools.DialogTools;
import de.elvevio.android.tools.GUITools;
import de.elvevio.android.transport.ConnectivityException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SurveyController extends BaseController{
    private Survey survey;
    public SurveyController(final BaseKickitoutActivity activity, final View mMainView) {
        super(activity,mMainView);

        // Every section starts hidden; updateUI decides which of them to show.
        vanishView(R.id.surveyfragment);
        vanishView(R.id.errootherteamsurveyfragment);
        vanishView(R.id.ansgroup_checkboxes);
        vanishView(R.id.noinput);
        // Resetting the stored index means each new controller begins with the first question.
        activity.setIntSetting("survey_current_question",0);

    }

    @Override
    public void update() {
        super.update();
        // Any connectivity failure leaves survey null, and updateUI shows the error fragment for
        // null.
        try {
            survey= SurveyWebservice.getInstance()
                    .getCurrentSurvey(LoginTokenProvider.get());
        } catch (ConnectivityException e) {
            survey=null;
        }
    }

    @Override
    public void updateUI() {
        vanishView(R.id.noinput);
        vanishView(R.id.noinputnotablet);

        // Only on phones is the noinputnotablet view shown, and tapping it closes the activity.
        if(!activity.isTablet()){
            showView(R.id.noinputnotablet);
            root.findViewById(R.id.noinputnotablet).setOnClickListener(v -> activity.finish());
        }


        // Old answers, question text and counter are cleared first, so a re-render does not stack
        // new options on top of the previous question's ones.
        RadioGroup answers = (RadioGroup) root.findViewById(R.id.ansgroup);
        answers.clearCheck();
        answers.removeAllViews();
        fillTextView(R.id.question, "");
        vanishView(R.id.ansgroup_checkboxes);
        fillTextView(R.id.nr, "");
        // A missing survey and a survey without questions are handled alike: the error fragment is
        // shown, the vote button is hidden and nothing else is filled.
        if (survey == null||survey.getQuestions().isEmpty()) {
            showView(R.id.errootherteamsurveyfragment);
            vanishView(R.id.vote);
            return;
        }
        showView(R.id.surveyfragment);
        fillTextView(R.id.title, survey.getName());
        fillTextView(R.id.description, survey.getDescription());
        // The index is zero-based and is read fresh on each render, so it reflects any earlier
        // successful votes.
        int question = activity.getIntSetting("survey_current_question");

        if (question < survey.getQuestions()
                .size()) {

            // The set collects every answer button of this render, and the vote handler below
            // reads their checked states at click time.
            Set<CompoundButton> answersViews = new HashSet<>();
            // "$n" becomes the one-based question number and "$t" the total, so index 0 of 5
            // questions yields "1" and "5".
            fillTextView(R.id.nr, activity.getString(R.string.X_of_Y_questions)
                    .replace("$n", "" + (question+1))
                    .replace("$t", "" + survey.getQuestions().size()));

            Question questionObj = survey.getQuestions()
                    .get(question);
            fillTextView(R.id.question, questionObj.getQuestionText());

            for (QuestionOption o:questionObj.getOptions()) {
                View child = null;
                // Exactly one allowed reply gives radio buttons. Any other count, including 0,
                // gives checkboxes and shows the checkbox group.
                if (questionObj.getAllowedReplies()==1) {
                    child = activity.getLayoutInflater()
                            .inflate(R.layout.suvery_radiobutton, null);
                    RadioButton rb = child.findViewById(R.id.ansradio);
                    rb.setText(o.getOptionText());
                    answersViews.add(rb);
                    vanishView(R.id.ansgroup_checkboxes);
                }else{
                    child = activity.getLayoutInflater()
                            .inflate(R.layout.suvery_checkbox, null);
                    CheckBox rb =  child.findViewById(R.id.ansbox);
                    rb.setText(o.getOptionText());
                    answersViews.add(rb);
                    showView(R.id.ansgroup_checkboxes);

                }
                // Each inflated option view takes the option's value as its id.
                child.setId(o.getOptionValue());
                GUITools.scaleViewAndChildren(child);
                GUITools.setTypefaceByTag(child);

                answers.addView(child);
            }

            root.findViewById(R.id.vote)
                    .setOnClickListener(activity.createAnimatedClickListener(
                            () -> {
                                // Each checked button contributes its id. With nothing checked, an
                                // empty list is posted.
                                List<Integer> selected = new ArrayList<>();
                                for(CompoundButton rb:answersViews){
                                    if(rb.isChecked()){
                                        selected.add(rb.getId());
                                    }
                                }

                                // The post runs off the UI thread. res may be null, which is
                                // handled the same as a result that is not okay.
                                activity.executeInBackground(() -> {
                                    try {
                                        ResultWithDetails res = SurveyWebservice.getInstance()
                                                .postVote(LoginTokenProvider.get(), survey.getId(),
                                                        questionObj.getId(), selected,
                                                        KickItOutApplication.getInstance()
                                                                .getAndroidId());
                                        if (res != null && res.isOkay()) {

                                            // question is the index captured when this render
                                            // happened, so the stored value becomes that index
                                            // plus one.
                                            activity.setIntSetting("survey_current_question", question + 1);
                                            updateAsync();

                                        } else {
                                            // The warning dialog needs the UI thread. "$e" is
                                            // replaced by the server details, or by an empty
                                            // string when there is no result.
                                            runOnUiThread(() -> {
                                                DialogTools.showWarning(activity, activity.getString(R.string.survey_error_submit).replace("$e", res != null ? res.getDetails() : ""));

                                            });
                                        }

                                    } catch (ConnectivityException e) {
                                        // A connectivity failure only shows the activity's warning
                                        // for its code, and the index stays unchanged.
                                        activity.showConnectivityWarningUsingHandler(e.getCode());
                                    }
                                });
                            }
                    ));
        }else{
            // The index has passed the last question, so the "no input" view replaces the vote
            // button.
            showView(R.id.noinput);
            vanishView(R.id.vote);
        }
    }
}
