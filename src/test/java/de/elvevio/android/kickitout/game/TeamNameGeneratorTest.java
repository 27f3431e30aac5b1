/*
 * Generates 200 names from each team-name generator and checks their shape with regular
 * expressions. Every word part starts with a capital letter followed by 3 to 7 lowercase letters.
 */
package de.elvevio.android.kickitout.game;

import static org.junit.Assert.assertTrue;

import de.elvevio.android.kickitout.GermanTeamNameGenerator;

import org.junit.Test;

public class TeamNameGeneratorTest {

	/**
	 * One made-up word part: an uppercase letter, then 3 to 7 lowercase letters, so 4 to 8 letters
	 * in all.
	 */
	private static final String PART = "[A-Z][a-z]{3,7}";

	@Test
	public void genericNameIsTwoMadeUpWordsWithFcInFrontOrBehind() {
		for (int i = 0; i < 200; i++) {
			String name = new GenericTeamNameGenerator().generate();
			// The generic name puts FC either in front of or behind two word parts.
			assertTrue(name, name.matches("FC " + PART + " " + PART) || name.matches(PART + " " + PART + " FC"));
			// Within each word, vowels and other letters must alternate. Only a, e, i, o and u
			// count as vowels, so y counts as a consonant.
			for (String word : name.replace("FC", "").trim().split(" ")) {
				String lower = word.toLowerCase();
				for (int c = 1; c < lower.length(); c++) {
					assertTrue(name, isVowel(lower.charAt(c)) != isVowel(lower.charAt(c - 1)));
				}
			}
		}
	}

	@Test
	public void germanNameIsAClubPrefixAndAMadeUpTown() {
		for (int i = 0; i < 200; i++) {
			String name = new GermanTeamNameGenerator().generate();
			// The German name is one of the listed club prefixes, then a word part with a town
			// ending attached and no space between them.
			assertTrue(name, name.matches("(FC|SV|TSV|SC|VfB|VfL|SpVgg|1\\. FC|FSV|TuS) " + PART + "(hausen|dorf|berg|heim|feld|stadt|bach|burg)"));
		}
	}

	private static boolean isVowel(char c) {
		return "aeiou".indexOf(c) >= 0;
	}
}
