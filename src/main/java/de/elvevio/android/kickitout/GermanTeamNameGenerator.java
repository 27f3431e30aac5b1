package de.elvevio.android.kickitout;

import de.elvevio.android.kickitout.game.GenericTeamNameGenerator;
import de.elvevio.android.kickitout.game.TeamNameGenerator;

import java.util.Random;

/**
 * creates German style club names (a club prefix and a made-up town) with no relation to names of
 * real teams
 */
public class GermanTeamNameGenerator implements TeamNameGenerator {

	private static final String[] PREFIXES = {"FC", "SV", "TSV", "SC", "VfB", "VfL", "SpVgg", "1. FC", "FSV", "TuS"};
	private static final String[] TOWN_ENDINGS = {"hausen", "dorf", "berg", "heim", "feld", "stadt", "bach", "burg"};
	/**
	 * One Random is shared by all generators; nextInt(length) always yields a valid index.
	 */
	private static final Random rnd = new Random();

	@Override
	public String generate() {
		// Example: if generatePart returned "Linden" and the picks were "dorf" and "SV", the name
		// is "SV Lindendorf".
		String town = new GenericTeamNameGenerator().generatePart() + TOWN_ENDINGS[rnd.nextInt(TOWN_ENDINGS.length)];
		return PREFIXES[rnd.nextInt(PREFIXES.length)] + " " + town;
	}
}
