/*
 * Keeps the login token in a static cache, loads it lazily from the KickItOutPrefs shared
 * preferences under loginToken, and writes it back there on save. The text error counts as no
 * token, and pipe characters are removed when the token is loaded.
 */
package de.elvevio.android.kickitout;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class LoginTokenProvider {

    private static final String FILENAME_LOGIN_DAT = "kick-it-out-login.dat";
    public static final String STR_LOGIN_TOKEN = "loginToken";
    public static final String PREFS_NAME = "KickItOutPrefs";
    private static String loginToken = "";
    private static final String LOG_TAG = "KiO";

    /**
     * Reloads from preferences whenever the cache is empty; in a debug build a fixed token
     * replaces whatever was loaded.
     */
    public static String get() {

        if ("error".equals(loginToken)) loginToken = "";

        if (TextUtils.isEmpty(loginToken)) {
            SharedPreferences settings = KickItOutApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);

            loginToken = settings.getString(STR_LOGIN_TOKEN, "").replace("|", "");

            if ("error".equals(loginToken))
                loginToken = "";

            if (loginToken.length() != 0) {
                Log.d(LOG_TAG, "loaded loginToken from settings");
            }
        }
        if (KickItOutApplication.getInstance().isDebugVersion()) {
            loginToken = "DEBUG_LOGIN_TOKEN_PLACEHOLDER";
        }

        return loginToken;
    }

    /**
     * Ignores a null or empty token and does nothing while the cache holds error; commit writes
     * the change synchronously.
     */
    public static void saveLoginToken(String loginTokenOnServer) {
        if ("error".equals(loginToken)) return;

        SharedPreferences settings = KickItOutApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, 0);
        if (loginTokenOnServer == null || loginTokenOnServer.equals("")) return;

        loginToken = loginTokenOnServer;
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(STR_LOGIN_TOKEN, loginToken);
        editor.commit();
    }

}
