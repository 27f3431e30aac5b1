package de.elvevio.android.kickitout.model;

/**
 * An entry of the team info box: its text, the object it is about (a team, news, special ...)
 * and a number that goes with it.
 */
public class TeamInfo {

	/**
	 * All three are set once in the constructor, and the class has no setters.
	 */
	private String text;
	private Object object;
	private long opt;

	public TeamInfo(String text, Object object, long opt) {
		this.text = text;
		this.object = object;
		this.opt = opt;
	}

	public String getText() {
		return text;
	}

	public Object getObject() {
		return object;
	}

	public long getOpt() {
		return opt;
	}
}
