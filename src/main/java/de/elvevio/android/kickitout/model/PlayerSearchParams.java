package de.elvevio.android.kickitout.model;

/**
 * The filter of a transfer list or scout search; new ones hold the defaults (Q 0 to 100, goal
 * keepers, age 17 to 40, no fee limit, any country).
 */
public class PlayerSearchParams {

	public int minQ = 0;
	public int maxQ = 100;
	public String position = "GOAL";
	public String specialist;
	public String feet;
	public String country = "";
	public int minAge = 17;
	public int maxAge = 40;
	public long minFee = 0;
	/** -1: no limit */
	public long maxFee = -1;
	/**
	 * specialist, feet and onSearch start as null. All fields are public and are changed in place.
	 */
	public int plussigns = 0;
	public boolean allowAnyPosition = true;
	public Runnable onSearch;
}
