package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;

import java.util.List;

/**
 * The latest news lines for the ticker and the magazine, each "news|imgType|opt1|..|opt4" (see
 * GUITools.joinNewsTicker and splitExtNews).
 */
public class LatestNewsHolder extends CacheableObjectHolder<List<String>> {

	/**
	 * One shared cache serves both the ticker and the magazine.
	 */
	private static final LatestNewsHolder instance = new LatestNewsHolder();

	public static LatestNewsHolder getInstance() {
		return instance;
	}

	@Override
	protected List<String> fetchObject() {
		// Each fetch asks with the login token current at that moment.
		return EventsCsvWebService.getInstance().getLatestNews(LoginTokenProvider.get());
	}
}
