/*
 * Builds random team names: two made-up words joined by a space, with "FC" put in front or at the
 * end at even odds.
 */
package de.elvevio.android.kickitout.game;

import java.util.Random;

/**
 * creates team names with no relation to names of real teams
 * 
 *
 */
public class GenericTeamNameGenerator implements TeamNameGenerator {
	
	private static final String VOWELS = "aeiou";
	private static final String CONSONANTS = "wrtpsdfghjklcvbnm";
	private static final Random rnd = new Random();
	
	@Override
	public String generate() {
		String name = generatePart()+" "+generatePart();
		if(rnd.nextBoolean()) name = "FC "+name;
		else name = name+" FC";
		return name;
	}

	public  String generatePart() {
		// Each word has 4 to 8 letters. The first letter is a vowel or consonant at random, and
		// the letters then alternate, so length 5 starting on a consonant gives
		// consonant-vowel-consonant-vowel-consonant.
		int length = rnd.nextInt(5)+4;
		boolean vocal = rnd.nextBoolean();
		String retval = "";
		for (int i=0;i<length;i++) {
			if (vocal) {
				retval+=""+VOWELS.charAt(rnd.nextInt(5));
			} else {
				retval+=""+CONSONANTS.charAt(rnd.nextInt(17));
			}
			vocal=!vocal;
		}
		// Only the first letter is capitalised.
		return (retval.substring(0, 1).toUpperCase())+(retval.substring(1));
	}
}
