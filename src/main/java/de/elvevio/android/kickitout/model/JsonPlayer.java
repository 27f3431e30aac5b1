package de.elvevio.android.kickitout.model;

import java.util.HashMap;

/**
 * One player of the JSON reply to getTeamPlayers: Gson fills it with the Player columns.
 */
public class JsonPlayer extends HashMap<String, String> {
}
