/*
 * Implements the team-related remote calls of ITeamWebservice over a line-based text protocol,
 * reached through the shared static instance from getInstance. Each method builds a string
 * parameter map, usually seeded from the login token by inherited helpers, adds its own fields,
 * and sends it by call name through either the inherited client field or getSecureClient().
 * Single-value replies are cut at the first '|' and read as an int, a boolean, an "ok" flag or a
 * raw string. Multi-line replies are deserialized line by line into model objects, except
 * getTeamPlayers, which parses JSON with Gson. getTeam is the one method that turns reply markers
 * into exceptions, and saveSquad is the one synchronized method.
 */
package de.elvevio.android.kickitout.webservice;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import de.elvevio.android.kickitout.KickItOutApplication;
import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.ActivationResult;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.JsonPlayer;
import de.elvevio.android.kickitout.model.OurMatch;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PromotionCampaign;
import de.elvevio.android.kickitout.model.Special;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamAndPlace;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.model.Transaction;
import de.elvevio.android.tools.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamCsvWebservice extends BaseCsvWebservice implements
        ITeamWebservice {
    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object and
     * shares its gson field and inherited clients.
     */
    private static TeamCsvWebservice instance = new TeamCsvWebservice();
    /**
     * Used only by getTeamPlayers to parse the JSON player array; Gson instances can be shared
     * between threads.
     */
    private final Gson gson = new Gson();
    /** the columns of a getOurMatches line */
    private static final String[] OUR_MATCH_KEYS = { "round", "name",
            "goals1", "goals2", "result", "playedDate", "team1Id", "team2Id",
            "opponentId" };

    public static TeamCsvWebservice getInstance() {
        return instance;
    }

    @Override
    public boolean acceptAgb(String loginToken) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // SimpleStringSplitter.next() below returns the text before the first '|', or the whole
        // reply if there is none.
        String result = getSecureClient().callSingleResult("acceptAgb", params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(result);
        String s = splitter.next();
        boolean ok = false;
        try {
            // Returns true only when the first field is a number above zero, so "1|" gives true,
            // while "0" or a non-numeric reply such as "error" gives false because the
            // NumberFormatException is swallowed.
            if (Integer.parseInt(s) > 0)
                ok = true;
        } catch (NumberFormatException e) {
        }
        return ok;
    }

    @Override
    public int acceptOffer(String loginToken, long id) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("id", Long.toString(id));
        // The same "acceptOffer" call handles both answers: d is 0 here and 1 in denyOffer, so the
        // flag alone decides accept or deny.
        params.put("d", "0");
        String result = getSecureClient().callSingleResult("acceptOffer",
                params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(result);
        // The first field of the reply becomes the result, with 0 as the fallback passed to
        // parseIntSafe.
        return parseIntSafe(splitter.next(), 0);
    }

    @Override
    public int activateCoachAction(String loginToken, String action,
            long selectedMatch, boolean preMatch) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("action", action);
        params.put("match", Long.toString(selectedMatch));
        // preMatch is sent as the planned flag, "1" for an action set up before the match and "0"
        // otherwise.
        params.put("planned", preMatch ? "1" : "0");
        String result = getSecureClient().callSingleResult("coach", params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(result);
        return parseIntSafe(splitter.next(), 0);
    }

    @Override
    public int activateEntity(String loginToken, int id, long v, String sv) {
        // Passes an empty country, which the five-argument overload leaves out of the request
        // because TextUtils.isEmpty treats it as empty.
        return this.activateEntity(loginToken, id, v, sv, "");
    }

    @Override
    public int activatePromocode(String loginToken, String promocode) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("code", promocode);
        // Sends the code unchanged under "code"; the first reply field, or the fallback 0, is what
        // the caller gets.
        String result = getSecureClient().callSingleResult("promocode", params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(result);
        return parseIntSafe(splitter.next(), 0);
    }

    @Override
    public void addTeamToMyClan(String loginToken, String clanSecret,
            long teamId) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("clan", clanSecret);
        params.put("add", Long.toString(teamId));
        // Uses the plain client field and discards the reply, so the caller gets no signal whether
        // the team was added; the clan is named by its secret and the team id goes under "add".
        client.callSingleResult("updateClan", params);
    }

    @Override
    public boolean applyForMembership(String loginToken, String teamName,
            long clanId, long teamId, String password, int keeperQ) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        params.put("subject", "APPLY");
        // All four values are joined with commas into one message body, for example "Lions", "pw",
        // 42 and 7 become "Lions,pw,42,7", sent as an APPLY message to the clan id under the
        // "clans" tag.
        params.put("body", teamName + "," + password + "," + teamId + ","
                + keeperQ);
        params.put("target", Long.toString(clanId));
        params.put("tag", "clans");
        String response = getSecureClient().callSingleResult("sendMessage",
                params);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        // True only when the first reply field is exactly "ok"; any other text gives false.
        return ("ok".equals(splitter.next()));
    }

    @Override
    public int changeKitDesign(String loginToken, String color1, String color2,
            int pattern) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("color1", color1);
        params.put("color2", color2);
        // The pattern number is sent under the "emblem" key, next to both kit colours.
        params.put("emblem", Integer.toString(pattern));
        String response = getSecureClient().callSingleResult("appearance",
                params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return parseIntSafe(splitter.next(), 0);
    }

    @Override
    public String chat(String loginToken, String channel, boolean clanChat,
            boolean buddyChat, boolean leagueChat, String chatMessage) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("channel", channel);
        params.put("clanChat", clanChat ? "1" : "0");
        params.put("buddyChat", buddyChat ? "1" : "0");
        params.put("leagueChat", leagueChat ? "1" : "0");
        // The message parameter is added only for a non-null, non-empty chatMessage; the channel
        // and the three chat flags are always sent as "1" or "0".
        if (!TextUtils.isEmpty(chatMessage))
            params.put("message", chatMessage);
        // Every reply line is joined with a single space into one string, so line breaks between
        // lines are lost.
        return TextUtils.join(" ", client.callMultiResult("chat", params));
    }

    @Override
    public boolean confirmBuddyInvitation(String loginToken, long teamId) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        params.put("teamIdFriend", String.valueOf(teamId));
        String response = getSecureClient().callSingleResult(
                "confirmBuddyInvitation", params);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        // Boolean.parseBoolean yields true only for "true" in any letter case; "1", "ok" or an
        // empty field all give false.
        return Boolean.parseBoolean(splitter.next());
    }

    @Override
    public int countTeamsRegisteredOnDevice() {
        // Needs no login token: the device is identified only by the Android id taken from the
        // application object.
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", KickItOutApplication.getInstance().getAndroidId());
        String response = client.callSingleResult("countTeamsForDeviceId",
                params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return parseIntSafe(splitter.next(), 0);
    }

    @Override
    public boolean createBumpBuddyInvitation(String loginToken, long teamId) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        // Uses the same "createNewBuddyInvitation" call as sendBuddyInvitation, but the team id
        // goes under "bump" instead of "teamIdFriend".
        params.put("bump", String.valueOf(teamId));
        String response = getSecureClient().callSingleResult(
                "createNewBuddyInvitation", params);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return Boolean.parseBoolean(splitter.next());
    }

    @Override
    public int denyOffer(String loginToken, long id) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("id", Long.toString(id));
        // d is "1" here, which makes the shared "acceptOffer" call a refusal of the offer.
        params.put("d", "1");
        String result = getSecureClient().callSingleResult("acceptOffer",
                params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(result);
        return parseIntSafe(splitter.next(), 0);
    }

    /**
     * Shares the "recycle" call with recycle but sends the amount under "donate" instead of
     * "cash".
     */
    public int donate(String loginToken, int id, int cash) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        params.put("id", Long.toString(id));
        params.put("donate", Long.toString(cash));
        String response = getSecureClient().callSingleResult("recycle", params);
        // The whole reply goes to parseIntSafe, not just the part before '|', unlike most
        // int-returning methods here.
        return parseIntSafe(response, 0);
    }

    @Override
    public int extend(String loginToken, String playersxml, String aid,
            String country) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // The data value is the players text, a '|', and a checksum from Tools.md5sum over the
        // players text, the login token and a fixed suffix, so the checksum changes with both the
        // payload and the token.
        params.put(
                "data",
                playersxml
                        + "|"
                        + Tools.md5sum(playersxml + loginToken
                                + "EXTEND_SALT_PLACEHOLDER"));
        params.put("aid", aid);
        params.put("country", country);
        // Uses callSingleResultWithTimeout with 60 * 1000, the same value registerTeam passes,
        // instead of the default call.
        String response = getSecureClient().callSingleResultWithTimeout(
                "extend", params, 60 * 1000);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return parseIntSafe(splitter.next(), 0);
    }

    @Override
    public Team findTeamByName(String teamName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ttf", teamName);
        String result = client.callSingleResult("findTeamByName", params);
        // The literal reply "null" means no match and gives null; any other reply is read as one
        // Team line.
        if ("null".equals(result))
            return null;
        return new Team(deserializer.deserialize(result, new Team(null)));
    }

    @Override
    public List<Achievement> getAchievements(int teamId) {
        List<Achievement> result = new ArrayList<Achievement>();

        Map<String, String> params = new HashMap<String, String>();
        params.put("team", Integer.toString(teamId));
        // The app's current language is sent so the reply text matches it; each reply line becomes
        // one Achievement, in reply order.
        params.put("lang", KickItOutApplication.getInstance().getLanguage());

        List<String> lines = client.callMultiResult("achievements", params);
        for (String line : lines) {
            result.add(new Achievement(deserializer.deserialize(line,
                    new Achievement(null))));
        }
        return result;

    }

    @Override
    public List<CoachAction> getAvailableCoachActions(String loginToken,
            long nextMatchId) {
        List<CoachAction> result = new ArrayList<CoachAction>();
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("preMatch", Long.toString(nextMatchId));
        params.put("lang", KickItOutApplication.getInstance().getLanguage());

        List<String> lines = client.callMultiResult("coachactions", params);

        // Counts usable actions only for the log line below; the returned list holds every action,
        // usable or not.
        int c = 0;
        for (String line : lines) {
            CoachAction ca = new CoachAction(deserializer.deserialize(line,
                    new CoachAction(null)));
            result.add(ca);
            if (ca.isUsable())
                c++;
        }
        Log.i("KiOTiming", "loaded coachactions, useable: " + c);
        return result;
    }

    @Override
    public List<ExtensionInfo> getAvailableExtensions(String loginToken,
            String lang) {
        List<ExtensionInfo> result = new ArrayList<ExtensionInfo>();

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("lang", lang);
        // Sends domain as lowercase "android", while getTeam and login send "Android".
        params.put("domain", "android");

        List<String> lines = client.callMultiResult("extensions", params);
        for (String line : lines) {
            result.add(new ExtensionInfo(deserializer.deserialize(line,
                    new ExtensionInfo(null))));
        }
        return result;
    }

    @Override
    public List<PromotionCampaign> getAvailablePromotionCampaigns(
            String loginToken) {
        List<PromotionCampaign> result = new ArrayList<PromotionCampaign>();

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        // One PromotionCampaign per reply line; an empty reply gives an empty list.
        List<String> lines = client.callMultiResult("promotions", params);
        for (String line : lines) {
            result.add(new PromotionCampaign(deserializer.deserialize(line,
                    new PromotionCampaign(null))));
        }
        return result;
    }

    @Override
    public List<TeamBuddy> getBuddies(String loginToken,
            int limitDaysTeamCreation) {
        List<TeamBuddy> result = new ArrayList<TeamBuddy>();

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // magic is always "2", and the caller's day limit goes under "limit".
        params.put("magic", "2");
        params.put("limit", Integer.toString(limitDaysTeamCreation));
        List<String> lines = client.callMultiResult("findBuddies", params);
        for (String line : lines) {
            Map<String, String> deserialized = deserializer.deserialize(line,
                    new TeamBuddy(null));
            // Lines whose deserialized map has no teamIdSender value are skipped, so the list can
            // be shorter than the reply.
            if (deserialized.get("teamIdSender") != null)
                result.add(new TeamBuddy(deserialized));
        }
        return result;
    }

    @Override
    public List<Challenge> getChallenges(String loginToken) {
        List<Challenge> result = new ArrayList<Challenge>();

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        // Each reply line becomes one Challenge, in the order the reply gives.
        List<String> lines = client.callMultiResult("challenges", params);
        for (String line : lines) {
            result.add(new Challenge(deserializer.deserialize(line,
                    new Challenge(null))));
        }
        return result;
    }

    @Override
    public List<Team> getClanMembers(String loginToken, String clanSecret) {
        List<Team> result = new ArrayList<Team>();
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // The clan is identified by its secret, and each member line becomes a Team.
        params.put("clan", clanSecret);

        List<String> lines = client.callMultiResult("clanMembers", params);
        for (String line : lines) {
            result.add(new Team(deserializer.deserialize(line, new Team(null))));
        }

        return result;
    }

    @Override
    public List<Clan> getClans(String loginToken, String mode) {
        List<Clan> result = new ArrayList<Clan>();

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("mode", mode);

        List<String> lines = client.callMultiResult("clans", params);
        for (String line : lines) {
            // Mode names starting with "clanchampions" or "clan_master_cup" use the short Clan key
            // set; every other mode uses the full Clan model; mode must not be null because
            // startsWith is called on it.
            if (mode.startsWith("clanchampions")
                    || mode.startsWith("clan_master_cup")) {
                result.add(new Clan(deserializer.deserialize(line,
                        new Clan(null).getSerializationKeysShort())));
            } else {
                result.add(new Clan(deserializer.deserialize(line, new Clan(
                        null))));
            }
        }
        Log.d("KiO", "loaded " + result.size() + " clans");
        return result;
    }

    @Override
    public List<InventoryEntity> getInventory(String loginToken) {
        // Passes a null clan, so the request has no clan parameter and asks for the caller's own
        // inventory.
        return getInventory(loginToken, null);
    }

    @Override
    public String getKngCalendar(String loginToken) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // Returns the raw reply without splitting at '|'.
        return client.callSingleResult("calendar", params);
    }

    @Override
    public List<InventoryEntity> getOtherTeamInventory(long id) {
        List<InventoryEntity> result = new ArrayList<InventoryEntity>();
        // An empty login token is used, and the wanted team is named only by the teamId parameter.
        Map<String, String> params = createLoginTokenOnlyParameters("");
        params.put("teamId", Long.toString(id));
        List<String> lines = client.callMultiResult("getInventory", params);
        for (String line : lines) {
            InventoryEntity inventoryEntity = new InventoryEntity(
                    deserializer.deserialize(line, new InventoryEntity(null)));
            result.add(inventoryEntity);
        }

        return result;
    }

    @Override
    public String getPaymentKey(String loginToken, String article) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("article", article);

        // Every '|' is removed instead of cutting at the first one, so "abc|" becomes "abc" and
        // "ab|cd" becomes "abcd".
        String key = getSecureClient().callSingleResult("getpaykey", params)
                .replace("|", "");
        Log.d("KiO", "created payment key: " + key);
        return key;
    }

    @Override
    public List<Special> getSpecials(String loginToken, int days) {
        List<Special> result = new ArrayList<Special>();

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // The days argument is sent under the name "max".
        params.put("max", Integer.toString(days));

        List<String> lines = client.callMultiResult("specials", params);
        for (String line : lines) {
            result.add(new Special(deserializer.deserialize(line, new Special(
                    null))));
        }

        return result;
    }

    @Override
    public Team getTeam(String loginToken, int clientVersion, String aid,
            boolean hasSquad, String utmSource, String utmCampaign)
            throws AgbNotAcceptedException, ClientOutdatedException,
            TeamBannedException {

        // A token equal to "invalid", in any letter case, returns null at once without a server
        // call.
        if ("invalid".equalsIgnoreCase(loginToken))
            return null;

        // Unlike most calls here, the map is seeded with the login token and the language.
        Map<String, String> params = createLoginTokenAndLangParameters(loginToken);
        params.put("clientVersion", Integer.toString(clientVersion));
        params.put("aid", aid);
        params.put("device", Build.MODEL);
        params.put("checkmsg", "0");
        params.put("domain", "Android");
        // The hasSquad flag is sent as the "tablet" parameter.
        params.put("tablet", hasSquad ? "1" : "0");
        params.put("installSource", utmSource);
        params.put("installCampaign", utmCampaign);

        String result = client.callSingleResult("getTeam", params);
        // The replies "null" and "error" are logged and give null, and are checked before the
        // "update" and "banned" markers.
        if ("null".equals(result) || "error".equals(result)) {
            Log.w("KiO", "could not load team from server: " + result);
            return null;
        }
        // The reply "update" means the server refuses this clientVersion, reported as
        // ClientOutdatedException.
        if ("update".equals(result))
            throw new ClientOutdatedException();

        // A ban reply has the form "banned|<millis>": the first field is skipped and the second is
        // read as a long millisecond time for the ban end.
        if (result.startsWith("banned")) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                    '|');
            splitter.setString(result);
            splitter.next(); // ignore first, "banned"
            String bannedUntil = splitter.next();
            throw new TeamBannedException(new Date(Long.parseLong(bannedUntil)));
        }

        // The private key set is used here, not the default Team keys used for other teams' data.
        Map<String, String> teamMap = deserializer.deserialize(result,
                new Team(null).getSerializationKeysPrivate());
        Team team = new Team(teamMap);
        // A missing acceptance date and a date of time 0 both count as not accepted, so the caller
        // must handle AgbNotAcceptedException.
        if (team.getAcceptedAgbDate() == null
                || team.getAcceptedAgbDate().getTime() == 0) {
            throw new AgbNotAcceptedException();
        }
        return team;
    }

    @Override
    public List<Extension> getTeamExtensions(String loginToken) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        List<String> lines = client.callMultiResult("getTeamExtensions", params);
        List<Extension> result = new ArrayList<Extension>();
        for (String line : lines) {
            Map<String, String> kv = deserializer.deserialize(line,
                    new Extension(null));
            Extension e = new Extension(kv);
            result.add(e);
        }
        // sort by id
        Collections.sort(result, new Comparator<Extension>() {
            @Override
            public int compare(Extension object1, Extension object2) {
                return (int) (object1.getId() - object2.getId());
            }
        });
        return result;
    }

    @Override
    public List<Player> getTeamPlayers(String loginToken) {
        List<Player> players = new ArrayList<Player>();

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // json=1 asks for a JSON array, read with Gson, not the line format used elsewhere.
        params.put("json", "1");

        String response = client.callSingleResult("getTeamPlayers", params);
        try {
            JsonPlayer[] result = gson
                    .fromJson(response, JsonPlayer[].class);
            // A null parse result leaves the list empty instead of failing.
            if (result != null) {
                for (JsonPlayer jsonPlayer : result) {
                    players.add(new Player(jsonPlayer));
                }
            }
        } catch (Exception e) {
            Log.w("KiO", "could not load players in json format", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return players;
    }

    @Override
    public Player getTeamScorer(String loginToken, long scorer) {

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // Reuses the "getTeamPlayers" call with a "scorerof" id, and reads the single reply line
        // with the deserializer, not Gson.
        params.put("scorerof", Long.toString(scorer));

        String response = client.callSingleResult("getTeamPlayers", params);

        return new Player(deserializer.deserialize(response,
                new Player(new HashMap<String, String>())));
    }

    @Override
    public String getTeamSetting(String loginToken, String key) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("key", key);

        String response = client.callSingleResult("getSetting", params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        // Returns the first reply field as a raw string, without conversion.
        return splitter.next();
    }

    @Override
    public List<Transaction> getTeamTransactions(String loginToken,
            int offset, int itemsPerPage) {

        List<Transaction> result = new ArrayList<Transaction>();

        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // offset and itemsPerPage are sent as "offset" and "count", so callers page by advancing
        // offset.
        params.put("offset", Integer.toString(offset));
        params.put("count", Integer.toString(itemsPerPage));

        List<String> lines = client.callMultiResult("transactions", params);

        for (String line : lines) {
            result.add(new Transaction(deserializer.deserialize(line,
                    new Transaction(null))));
        }
        Log.d("KiO", "found " + result.size() + " transactions");
        return result;
    }

    @Override
    public List<Team> getTeamsInfo(Long[] teamIds, String tag) {
        // Returns an empty list with no call only when there are no ids and the tag is null or
        // empty; a tag alone still triggers a request.
        if (teamIds.length == 0 && TextUtils.isEmpty(tag))
            return Collections.emptyList();
        Map<String, String> params = new HashMap<String, String>();

        String idList = "";
        for (long id : teamIds) {
            // Zero and negative ids are skipped, so {5, 0, 12, -3, 7} becomes "5,12,7"; teamIds
            // must not be null.
            if (id <= 0) {
                continue;
            }

            if (idList.length() != 0) {
                idList += ",";
            }
            idList += Long.toString(id);
        }

        params.put("id", idList);
        // A null tag is sent as an empty string.
        params.put("tag", tag == null ? "" : tag);

        List<String> lines = client.callMultiResult("getTeamsInfo", params);
        List<Team> result = new ArrayList<Team>();
        for (String line : lines) {
            Map<String, String> kv = deserializer.deserialize(line, new Team(
                    null));
            Team t = new Team(kv);
            result.add(t);

        }
        return result;
    }

    @Override
    public List<TeamAndPlace> getTopList(String topList, String loginToken) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("list", topList);
        // o and c are fixed at "0" and "100", whatever the caller wants.
        params.put("o", "0");
        params.put("c", "100");

        List<String> lines = client.callMultiResult("getBestList", params);
        List<TeamAndPlace> result = new ArrayList<TeamAndPlace>();
        for (String line : lines) {
            Map<String, String> kv = deserializer.deserialize(line,
                    new TeamAndPlace(null));
            TeamAndPlace tap = new TeamAndPlace(kv);
            result.add(tap);
        }
        return result;

    }

    @Override
    public void leaveClan(String loginToken) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // The reply is discarded, so the caller learns nothing about success.
        client.callSingleResult("leaveClan", params);
    }

    @Override
    public String login(String loginForm, String password,
            String androiddId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("team", loginForm);
        params.put("password", password);
        params.put("androidId", androiddId);
        params.put("channel", "Android");
        params.put("domain", "Android");
        String response;
        // A debug build uses the client field, any other build uses getSecureClient(); both use
        // the same 30000 timeout.
        if (KickItOutApplication.getInstance().isDebugVersion())
            response = client.callSingleResultWithTimeout("login", params,
                    30000);
        else
            response = getSecureClient().callSingleResultWithTimeout("login",
                    params, 30000);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        String loginToken = splitter.next();
        // Only a first field of 5 to 30 characters counts as a token; "abc" or a 31-character
        // reply is logged and gives null.
        if (loginToken.length() > 30 || loginToken.length() < 5) {
            Log.w("KiO", "invalid login token: " + loginToken);
            return null;
        }
        return loginToken;
    }

    @Override
    public void nextDay(String loginToken) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // The reply is ignored, so this only triggers the server-side step.
        client.callSingleResult("nextDay", params);
    }

    @Override
    public int recycle(String loginToken, long itemId, long cash) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        params.put("id", Long.toString(itemId));
        params.put("cash", Long.toString(cash));
        String response = getSecureClient().callSingleResult("recycle", params);
        // The whole reply is passed to parseIntSafe with fallback 0.
        return parseIntSafe(response, 0);
    }

    @Override
    public String registerTeam(String teamName, String color1, String color2,
            String countryCode, String unused, String aid, String bonusCode,
            int difficulty, String previousTeamLoginToken, String scenario) {
        Map<String, String> params = new HashMap<String, String>();

        // countryCode fills both the country and the language-country parameter, and the unused
        // argument is never sent.
        params.put("countryCode", countryCode);
        params.put("languageCountryCode", countryCode);
        params.put("color1", color1);
        params.put("color2", color2);
        params.put("teamName", teamName);
        params.put("aid", aid);
        // agb is always "1", so the request always states acceptance; extresult is fixed at "2".
        params.put("agb", "1");
        params.put("channel", "Android");
        params.put("device", Build.MODEL);
        params.put("bonusCode", bonusCode);
        params.put("scenario", scenario);
        params.put("difficulty", Integer.toString(difficulty));
        params.put("lang", KickItOutApplication.getInstance().getLanguage());
        params.put("extresult", "2");
        params.put("previousTeamLoginToken", previousTeamLoginToken);

        String result;

        // Client choice and timeout follow the same debug rule as login, with 60000 instead of
        // 30000.
        if (KickItOutApplication.getInstance().isDebugVersion())
            result = client.callSingleResultWithTimeout("register", params,
                    60000);
        else
            result = getSecureClient().callSingleResultWithTimeout("register",
                    params, 60000);
        // All '|' characters are removed, not just a trailing one, before the reply is returned.
        result = result.replace("|", "");
        return result;
    }

    @Override
    public boolean rejectMembership(String loginToken, long clanId,
            String subject, String body) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("subject", subject);
        params.put("body", body);
        params.put("target", Long.toString(clanId));
        // Subject and body are sent as given to the clan id under the "clans" tag, the same shape
        // applyForMembership uses.
        params.put("tag", "clans");

        String response = getSecureClient().callSingleResult("sendMessage",
                params);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return ("ok".equals(splitter.next()));
    }

    @Override
    public boolean removeBuddy(String loginToken, long teamId) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        params.put("id", String.valueOf(teamId));
        String response = getSecureClient().callSingleResult("removeBuddy",
                params);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        // True only when the first reply field reads "true" in any letter case.
        return Boolean.parseBoolean(splitter.next());
    }

    @Override
    public synchronized List<Player> saveSquad(String loginToken,
            List<Player> players, String formation) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        String value = "";
        int i = 0;
        // send the first eleven players in the setup
        for (Player player : players) {
            if (!player.isSetup()) {
                continue;
            }
            value += player.toSetupString() + "|";
            i++;
            if (i == 11)
                break;
        }
        // Fewer than eleven setup players means nothing is sent and null is returned.
        if (i < 11) {
            return null;
        }
        params.put("players", value);
        params.put("scheme", formation);
        params.put("returnPlayers", "1"); // return a new complete squad

        List<String> result = getSecureClient().callMultiResult(
                "saveTeamSquad", params);
        // The caller's own list is cleared and refilled with the reply, so the returned list is
        // the same object; if the call throws first, the list is left untouched.
        players.clear();
        for (String str : result) {

            players.add(new Player(deserializer.deserialize(str, new Player(
                    new HashMap<String, String>()))));
        }
        return players;
    }

    @Override
    public String saveTeamSetting(String loginToken, String key, String value) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("key", key);
        params.put("value", value);

        // Stored with getSecureClient(), while getTeamSetting reads with the client field; the
        // first reply field is returned raw.
        String response = getSecureClient().callSingleResult("setting", params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return splitter.next();
    }

    @Override
    public boolean sendBuddyInvitation(String loginToken, long teamId) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        // Same call as createBumpBuddyInvitation, but the team goes under "teamIdFriend".
        params.put("teamIdFriend", String.valueOf(teamId));
        String response = getSecureClient().callSingleResult(
                "createNewBuddyInvitation", params);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return Boolean.parseBoolean(splitter.next());
    }

    @Override
    public boolean sendFeedback(String loginToken, String text, String system,
            String topic, int clientVersion) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        // The feedback text is sent under "message", with the caller's system, topic and client
        // version.
        params.put("message", text);
        params.put("system", system);
        params.put("topic", topic);
        params.put("clientVersion", Integer.toString(clientVersion));

        String response = getSecureClient().callSingleResult("feedback", params);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return Boolean.parseBoolean(splitter.next());
    }

    @Override
    public boolean sendGenericMessage(String loginToken, long teamId,
            String subject, String body) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("subject", subject);
        params.put("body", body);
        params.put("target", Long.toString(teamId));
        // generic=1 marks the message as generic, and no tag is sent, unlike the clan messages.
        params.put("generic", "1");

        String response = getSecureClient().callSingleResult("sendMessage",
                params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return ("ok".equals(splitter.next()));
    }

    @Override
    public boolean sendItem(String loginToken, long otherTeamId,
            InventoryEntity inventoryEntity) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);

        params.put("buddy", String.valueOf(otherTeamId));
        // Only the entity's id is sent; no other field of the InventoryEntity goes to the server.
        params.put("item", String.valueOf(inventoryEntity.getId()));

        String response = getSecureClient().callSingleResult("sendItem", params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return Boolean.parseBoolean(splitter.next());
    }

    @Override
    public String sendPasswordToEmail(String loginToken, String email,
            String teamname) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("email", email);
        params.put("team", teamname);
        String response;
        // The same debug rule and 30000 timeout as login pick the client.
        if (KickItOutApplication.getInstance().isDebugVersion())
            response = client.callSingleResultWithTimeout("sendPassword",
                    params, 30000);
        else
            response = getSecureClient().callSingleResultWithTimeout(
                    "sendPassword", params, 30000);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        // Returns the first reply field raw, so the caller interprets the text.
        return splitter.next();
    }

    @Override
    public boolean setTicketPrices(String loginToken, int seat, int stands) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("seat", Integer.toString(seat));
        // Both prices are sent as plain integers under "seat" and "stands".
        params.put("stands", Integer.toString(stands));

        String response = getSecureClient().callSingleResult("ticketPrices",
                params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return Boolean.parseBoolean(splitter.next());
    }

    @Override
    public int startScoutSearch(String loginToken, String formation, int fromQ,
            int toQ, int fromAge, int toAge, String secretClub, String type,
            String foot) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("fromQ", Integer.toString(fromQ));
        params.put("toQ", Integer.toString(toQ));
        params.put("fromAge", Integer.toString(fromAge));
        params.put("toAge", Integer.toString(toAge));
        // Parameter names differ from the arguments: formation goes under "position", secretClub
        // under "prospects" and type under "specialist".
        params.put("position", formation);
        params.put("prospects", secretClub);
        params.put("specialist", type);
        // A null foot is sent as an empty string rather than left out.
        params.put("foot", foot == null ? "" : foot);

        String response = getSecureClient().callSingleResult("sendScout",
                params);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        return parseIntSafe(splitter.next(), 0);
    }

    @Override
    public int training(String loginToken, Player player, int type,
            boolean socks, int beerCount) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("playerId", Integer.toString(player.getId()));
        params.put("p", Integer.toString(type));
        params.put("beerCount", Integer.toString(beerCount));
        // The socks parameter is added only when true; without it no socks key is sent.
        if (socks) {
            params.put("socks", "1");
        }
        String response = getSecureClient().callSingleResult("training",
                params);

        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(
                '|');
        splitter.setString(response);
        int result = parseIntSafe(splitter.next(), 0);
        // Only a positive first field updates the player: for "3|<player fields>" the text after
        // the first '|' is read as player values.
        if (result > 0) {
            response = response.substring(response.indexOf('|') + 1);
            Map<String, String> newValues = this.deserializer.deserialize(
                    response, new Player(new HashMap<String, String>()));

            // Only quality and health are copied into the caller's Player object; other fields in
            // the reply are ignored.
            player.updateQAndHealth(newValues.get("quality"),
                    newValues.get("health"));
        }
        return result;
    }

    @Override
    public int activateEntity(String loginToken, int id, long v, String sv,
            String country) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("id", Integer.toString(id));
        // extres is always "1"; sv and country are added only when non-null and non-empty.
        params.put("extres", "1");
        params.put("v", Long.toString(v));
        if (!TextUtils.isEmpty(sv)) {
            params.put("sv", sv);
        }
        if (!TextUtils.isEmpty(country)) {
            params.put("country", country);
        }
        String result = getSecureClient().callSingleResult("activate", params);

        ActivationResult activationResult = new ActivationResult(
                deserializer.deserialize(result, new ActivationResult(null)));
        // The reply is read as an ActivationResult, and only its consumed flag counts: 1 when
        // consumed, 0 otherwise.
        return activationResult.isConsumed() ? 1 : 0;

    }

    /**
     * @param clan
     *            if != null, the inventory is requested for this clan
     */
    public List<InventoryEntity> getInventory(String loginToken, String clan) {
        List<InventoryEntity> result = new ArrayList<InventoryEntity>();
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        // A null clan leaves out the clan parameter, so the caller's own inventory is asked for.
        if (clan != null) {
            params.put("clan", clan);
        }
        List<String> lines = client.callMultiResult("getInventory", params);
        for (String line : lines) {
            InventoryEntity inventoryEntity = new InventoryEntity(
                    deserializer.deserialize(line, new InventoryEntity(null)));
            result.add(inventoryEntity);
        }

        return result;
    }

    /**
     * The matches of two teams against each other, newest first, at most limit rows.
     */
    public List<OurMatch> getOurMatches(String loginToken, int limit,
            int team1Id, int team2Id) {
        Map<String, String> params = createLoginTokenOnlyParameters(loginToken);
        params.put("limit", Integer.toString(limit));
        params.put("team1", Integer.toString(team1Id));
        params.put("team2", Integer.toString(team2Id));

        List<OurMatch> result = new ArrayList<OurMatch>();
        // Each line is read with the fixed OUR_MATCH_KEYS columns, not a model's keys.
        for (String line : client.callMultiResult("ourMatches", params)) {
            Map<String, String> kv = deserializer.deserialize(line,
                    OUR_MATCH_KEYS);
            // Missing or non-numeric goal columns fall back to -1, while round and team ids fall
            // back to 0; the last six constructor values are always 0.
            result.add(new OurMatch(parseIntSafe(kv.get("round"), 0),
                    kv.get("name"), parseIntSafe(kv.get("goals1"), -1),
                    parseIntSafe(kv.get("goals2"), -1), kv.get("result"),
                    new Date(parseLongSafe(kv.get("playedDate"))),
                    parseIntSafe(kv.get("team1Id"), 0),
                    parseIntSafe(kv.get("team2Id"), 0),
                    parseIntSafe(kv.get("opponentId"), 0), 0, 0, 0, 0, 0, 0));
        }
        return result;
    }

    /** 0 when s is not a number */
    private static long parseLongSafe(String s) {
        try {
            // A null s also throws NumberFormatException in Long.parseLong, so a missing
            // playedDate column gives 0, which getOurMatches turns into time 0.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
