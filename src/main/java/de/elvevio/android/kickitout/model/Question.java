package de.elvevio.android.kickitout.model;

import java.util.List;

/**
 * A question of a survey; allowedReplies 1 means a single choice.
 */
public class Question {

	/**
	 * Gson fills these fields. A field missing from the reply stays 0 or null, so options can be
	 * null.
	 */
	private int id;
	private String questionText;
	private int allowedReplies;
	private List<QuestionOption> options;

	public int getId() {
		return id;
	}

	public String getQuestionText() {
		return questionText;
	}

	public int getAllowedReplies() {
		return allowedReplies;
	}

	public List<QuestionOption> getOptions() {
		return options;
	}
}
