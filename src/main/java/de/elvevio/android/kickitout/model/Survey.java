/*
 * Holds a survey read from JSON by Gson, which fills these setterless fields by reflection, so
 * their names must match the reply's keys.
 */
package de.elvevio.android.kickitout.model;

import java.util.List;

/**
 * A survey, read by Gson.
 */
public class Survey {

	private int id;
	private String name;
	private String description;
	/**
	 * Stays null when the reply has no questions key.
	 */
	private List<Question> questions;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<Question> getQuestions() {
		return questions;
	}
}
