package de.elvevio.android.kickitout.webservice;

import android.text.TextUtils;

import com.google.gson.Gson;

import de.elvevio.android.kickitout.model.ResultWithDetails;
import de.elvevio.android.kickitout.model.Survey;

import java.util.List;
import java.util.Map;

/**
 * Client for the surveys. The server answers these calls in JSON.
 */
public class SurveyWebservice extends BaseCsvWebservice {

	private static SurveyWebservice instance = new SurveyWebservice();

	/**
	 * One Gson instance, reused for every call.
	 */
	private final Gson gson = new Gson();

	public static SurveyWebservice getInstance() {
		return instance;
	}

	/**
	 * null when there is no survey.
	 */
	public Survey getCurrentSurvey(String pToken) {
		// The whole answer is parsed as JSON into a Survey.
		return gson.fromJson(client.callSingleResult("getSurvey", createLoginTokenOnlyParameters(pToken)), Survey.class);
	}

	/**
	 * @param values
	 *            the chosen option values, sent as a comma list
	 */
	public ResultWithDetails postVote(String pToken, int surveyId, int questionId, List<Integer> values, String androidId) {
		Map<String, String> params = createLoginTokenOnlyParameters(pToken);
		params.put("survey", Integer.toString(surveyId));
		params.put("question", Integer.toString(questionId));
		// For example, [2, 5] is sent as "2,5".
		params.put("values", TextUtils.join(",", values));
		params.put("aid", androidId);
		params.put("json", "1");
		// The answer is read as JSON, which matches the "json" flag set above.
		return gson.fromJson(getSecureClient().callSingleResult("surveyVote", params), ResultWithDetails.class);
	}

}
