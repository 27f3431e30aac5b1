package de.elvevio.android.kickitout.model;

/**
 * A choice of a survey question.
 */
public class QuestionOption {

	private String optionText;
	/**
	 * Gson fills these fields. optionValue stays 0 when the reply omits it.
	 */
	private int optionValue;

	public String getOptionText() {
		return optionText;
	}

	public int getOptionValue() {
		return optionValue;
	}
}
