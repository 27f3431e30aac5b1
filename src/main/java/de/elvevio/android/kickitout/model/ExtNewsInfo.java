package de.elvevio.android.kickitout.model;

/**
 * A news line of the main menu; imgType tells what opt1 to opt4 describe (player, emblem or drawable).
 */
public class ExtNewsInfo {

	/**
	 * Plain public fields; nothing here checks or converts them.
	 */
	public String news;
	public String imgType;
	public String opt1;
	public String opt2;
	public String opt3;
	public String opt4;
}
