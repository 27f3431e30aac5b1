/*
 * Declares the calls about the own team, its players, items, buddies, clans and settings. Most
 * take the login token as their first argument. countTeamsRegisteredOnDevice, findTeamByName,
 * getAchievements, getOtherTeamInventory, getTeamsInfo, login and registerTeam take none. getTeam
 * is the only method that declares checked exceptions.
 */
package de.elvevio.android.kickitout.webservice;

import de.elvevio.android.kickitout.model.Achievement;
import de.elvevio.android.kickitout.model.Challenge;
import de.elvevio.android.kickitout.model.Clan;
import de.elvevio.android.kickitout.model.CoachAction;
import de.elvevio.android.kickitout.model.Extension;
import de.elvevio.android.kickitout.model.ExtensionInfo;
import de.elvevio.android.kickitout.model.InventoryEntity;
import de.elvevio.android.kickitout.model.Player;
import de.elvevio.android.kickitout.model.PromotionCampaign;
import de.elvevio.android.kickitout.model.Special;
import de.elvevio.android.kickitout.model.Team;
import de.elvevio.android.kickitout.model.TeamAndPlace;
import de.elvevio.android.kickitout.model.TeamBuddy;
import de.elvevio.android.kickitout.model.Transaction;

import java.util.List;

/**
 * Calls about the own team, its players, items, buddies and clans.
 */
public interface ITeamWebservice {

	boolean acceptAgb(String loginToken);

	int acceptOffer(String loginToken, long id);

	/**
	 * preMatch and selectedMatch pick the match the action is for; the result is an int code.
	 */
	int activateCoachAction(String loginToken, String action, long selectedMatch, boolean preMatch);

	/**
	 * Overload without a country; the version at the end of the interface adds one.
	 */
	int activateEntity(String loginToken, int id, long v, String sv);

	int activatePromocode(String loginToken, String promocode);

	void addTeamToMyClan(String loginToken, String clanSecret, long teamId);

	boolean applyForMembership(String loginToken, String teamName, long clanId, long teamId, String password, int keeperQ);

	int changeKitDesign(String loginToken, String color1, String color2, int pattern);

	String chat(String loginToken, String channel, boolean clanChat, boolean buddyChat, boolean leagueChat, String chatMessage);

	boolean confirmBuddyInvitation(String loginToken, long teamId);

	/**
	 * Needs no token or team, only the device.
	 */
	int countTeamsRegisteredOnDevice();

	boolean createBumpBuddyInvitation(String loginToken, long teamId);

	int denyOffer(String loginToken, long id);

	/**
	 * The players are passed as one XML string together with an aid and a country.
	 */
	int extend(String loginToken, String playersxml, String aid, String country);

	Team findTeamByName(String teamName);

	/**
	 * This team id is an int, while getOtherTeamInventory, sendItem and the buddy calls take long
	 * team ids.
	 */
	List<Achievement> getAchievements(int teamId);

	List<CoachAction> getAvailableCoachActions(String loginToken, long nextMatchId);

	List<ExtensionInfo> getAvailableExtensions(String loginToken, String lang);

	List<PromotionCampaign> getAvailablePromotionCampaigns(String loginToken);

	List<TeamBuddy> getBuddies(String loginToken, int limitDaysTeamCreation);

	List<Challenge> getChallenges(String loginToken);

	List<Team> getClanMembers(String loginToken, String clanSecret);

	List<Clan> getClans(String loginToken, String mode);

	List<InventoryEntity> getInventory(String loginToken);

	String getKngCalendar(String loginToken);

	List<InventoryEntity> getOtherTeamInventory(long id);

	String getPaymentKey(String loginToken, String article);

	List<Special> getSpecials(String loginToken, int days);

	/**
	 * Besides returning the team, this throws AgbNotAcceptedException while the terms are not
	 * accepted, ClientOutdatedException when the server asks for an update, and
	 * TeamBannedException.
	 */
	Team getTeam(String loginToken, int clientVersion, String aid, boolean hasSquad, String utmSource, String utmCampaign) throws AgbNotAcceptedException, ClientOutdatedException, TeamBannedException;

	List<Extension> getTeamExtensions(String loginToken);

	List<Player> getTeamPlayers(String loginToken);

	Player getTeamScorer(String loginToken, long scorer);

	String getTeamSetting(String loginToken, String key);

	List<Transaction> getTeamTransactions(String loginToken, int offset, int itemsPerPage);

	/**
	 * Team ids are boxed Longs in an array, with a tag sent alongside.
	 */
	List<Team> getTeamsInfo(Long[] teamIds, String tag);

	List<TeamAndPlace> getTopList(String topList, String loginToken);

	void leaveClan(String loginToken);

	/**
	 * Returns a String from a login form, a password and a device id, without a login token.
	 */
	String login(String loginForm, String password, String androiddId);

	void nextDay(String loginToken);

	int recycle(String loginToken, long itemId, long cash);

	/**
	 * Creates a team from its name, colours, country and setup choices, and can take the token of
	 * a previous team.
	 */
	String registerTeam(String teamName, String color1, String color2, String countryCode, String unused, String aid, String bonusCode, int difficulty, String previousTeamLoginToken, String scenario);

	boolean rejectMembership(String loginToken, long clanId, String subject, String body);

	boolean removeBuddy(String loginToken, long teamId);

	/**
	 * Takes the players and the formation and returns a list of players.
	 */
	List<Player> saveSquad(String loginToken, List<Player> players, String formation);

	String saveTeamSetting(String loginToken, String key, String value);

	boolean sendBuddyInvitation(String loginToken, long teamId);

	boolean sendFeedback(String loginToken, String text, String system, String topic, int clientVersion);

	boolean sendGenericMessage(String loginToken, long teamId, String subject, String body);

	boolean sendItem(String loginToken, long otherTeamId, InventoryEntity inventoryEntity);

	String sendPasswordToEmail(String loginToken, String email, String teamname);

	boolean setTicketPrices(String loginToken, int seat, int stands);

	/**
	 * The scout search is narrowed by quality and age ranges, club, type and foot.
	 */
	int startScoutSearch(String loginToken, String formation, int fromQ, int toQ, int fromAge, int toAge, String secretClub, String type, String foot);

	/**
	 * Besides the player and the training type, takes a socks flag and a beer count.
	 */
	int training(String loginToken, Player player, int type, boolean socks, int beerCount);

	/**
	 * Same call as the overload above, with a country added.
	 */
	int activateEntity(String loginToken, int id, long v, String sv, String country);

}
