/*
 * Holds one match report event as string values and tells its kind through one check per type
 * name. Each check compares the stored type with its own fixed name. Since the names are all
 * distinct, at most one check is true, and all are false when the type is missing or not listed.
 * Minute, source and target ids, text and part2 come from the same map.
 */
package de.elvevio.android.kickitout.model;

import java.util.Map;

/**
 * One event of a match report: its minute (999: after the match), its type (GOAL, SHOT, ...),
 * the player or team it comes from (sourceId) and goes to (targetId), and a text.
 */
public class MatchEvent extends MapStoredEntity {

	/**
	 * The type is read only through the checks below, never returned as text.
	 */
	private static final String[] KEYS = { "minute", "sourceId", "targetId", "part2", "text", "type" };

	public MatchEvent(Map<String, String> values) {
		super(values);
	}

	@Override
	public String[] getSerializationKeys() {
		return KEYS;
	}

	public int getMinute() {
		return getInt("minute");
	}

	public int getSourceId() {
		return getInt("sourceId");
	}

	/**
	 * Read as a long while getSourceId reads an int, so a target id may go past the int range.
	 */
	public long getTargetId() {
		return getLong("targetId");
	}

	public String getText() {
		return get("text");
	}

	/** how a shot ended: "amiss" or "saved" */
	public String getPart2() {
		return get("part2");
	}

	public boolean isAddIncome() {
		// The constant comes first in each check, so a missing type gives false here rather than
		// an exception.
		return "ADD_INCOME".equals(get("type"));
	}

	public boolean isAnalysis() {
		return "ANALYSIS".equals(get("type"));
	}

	public boolean isBonus() {
		return "BONUS".equals(get("type"));
	}

	public boolean isCatDefends() {
		return "CAT_DEFENDS".equals(get("type"));
	}

	public boolean isClanDuel() {
		return "CLAN_DUEL".equals(get("type"));
	}

	public boolean isCoachAction() {
		return "COACH_ACTION".equals(get("type"));
	}

	public boolean isCoachXp() {
		return "COACH_XP".equals(get("type"));
	}

	public boolean isCorner() {
		return "CORNER".equals(get("type"));
	}

	public boolean isCounterattack() {
		return "COUNTERATTACK".equals(get("type"));
	}

	public boolean isCrossing() {
		return "CROSSING".equals(get("type"));
	}

	public boolean isExtratime() {
		return "EXTRATIME".equals(get("type"));
	}

	public boolean isFinalWhistle() {
		return "FINAL_WHISTLE".equals(get("type"));
	}

	public boolean isFinisher() {
		return "FINISHER".equals(get("type"));
	}

	public boolean isFreekick() {
		return "FREEKICK".equals(get("type"));
	}

	public boolean isGoal() {
		// Matched exactly and case-sensitively, so a stored "goal" would not count as a goal.
		return "GOAL".equals(get("type"));
	}

	public boolean isHammer() {
		return "HAMMER".equals(get("type"));
	}

	public boolean isHeader() {
		return "HEADER".equals(get("type"));
	}

	public boolean isHomeFlags() {
		return "HOME_FLAGS".equals(get("type"));
	}

	public boolean isInjury() {
		return "INJURY".equals(get("type"));
	}

	public boolean isKickoff() {
		return "KICKOFF".equals(get("type"));
	}

	public boolean isNotSetup() {
		return "NOT_SETUP".equals(get("type"));
	}

	public boolean isPass() {
		return "PASS".equals(get("type"));
	}

	public boolean isPayout() {
		return "PAYOUT".equals(get("type"));
	}

	public boolean isPenalty() {
		return "PENALTY".equals(get("type"));
	}

	public boolean isPenaltyShootout() {
		// A separate name from PENALTY, so an event of this type gives false in isPenalty.
		return "PENALTY_SHOOTOUT".equals(get("type"));
	}

	public boolean isPrestige() {
		return "PRESTIGE".equals(get("type"));
	}

	public boolean isQualities() {
		return "QUALITIES".equals(get("type"));
	}

	public boolean isSalary() {
		return "SALARY".equals(get("type"));
	}

	public boolean isShot() {
		return "SHOT".equals(get("type"));
	}

	public boolean isStats() {
		return "STATS".equals(get("type"));
	}

	public boolean isSubstitution() {
		return "SUBSTITUTION".equals(get("type"));
	}

	public boolean isSuperstars() {
		return "SUPERSTARS".equals(get("type"));
	}

	public boolean isTactics() {
		return "TACTICS".equals(get("type"));
	}

	public boolean isTicketSales() {
		return "TICKET_SALES".equals(get("type"));
	}

	public boolean isVisitors() {
		// Last of the checks; a type name not listed in any of them gives false everywhere.
		return "VISITORS".equals(get("type"));
	}
}
