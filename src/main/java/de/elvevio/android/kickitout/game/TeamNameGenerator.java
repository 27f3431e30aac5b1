package de.elvevio.android.kickitout.game;

/**
 * makes a name for a new team
 */
public interface TeamNameGenerator {
	/**
	 * The interface fixes no length, charset or uniqueness; implementations decide.
	 */
	String generate();
}
