package de.elvevio.android.kickitout.game;

import de.elvevio.android.kickitout.LoginTokenProvider;
import de.elvevio.android.kickitout.webservice.EventsCsvWebService;

import java.util.List;

/**
 * The latest news lines for the ticker and the magazine, each "news|imgType|opt1|..|opt4" (see
 * GUITools.joinNewsTicker and splitExtNews). The list is raw because the screens read it both as
 * lines and after splitting.
 */
@SuppressWarnings("rawtypes")
public class LatestNewsHolder extends CacheableObjectHolder<List> {

	private static final LatestNewsHolder instance = new LatestNewsHolder();

	public static LatestNewsHolder getInstance() {
		return instance;
	}

	@Override
	protected List fetchObject() {
		return EventsCsvWebService.getInstance().getLatestNews(LoginTokenProvider.get());
	}
}
