package de.elvevio.android.kickitout;

/**
 * Addresses of the game server. The Java system property kickitout.server names the server
 * (scheme, host and port); by default it is the game-server stand-in on this machine.
 */
public class URLSettings {

	/**
	 * Read once when the class loads. Setting the property later does not change these addresses.
	 */
	private static final String SERVER = System.getProperty("kickitout.server", "http://127.0.0.1:18089");

	public static final String BASE_URL = SERVER + "/kio/csv";

	/** the clan management web page; the login token is appended */
	public static final String CLAN_MANAGEMENT_URL = SERVER + "/kio/clan?loginToken=";
}
