/*
 * Checks that a Team and a Player built from their own serialization keys come back equal after
 * being written to CSV and read back, and that a Team's getters yield zero, false or null for
 * absent, empty or malformed values. Each round trip compares the full value maps, so any column
 * that is dropped or moved makes the test fail.
 */
package de.elvevio.android.kickitout.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import de.elvevio.android.kickitout.webservice.CsvDeserializer;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class MapStoredEntityTest {

	/**
	 * Each key maps to itself plus its index, such as {"a","b"} giving "a0","b1", so no two values
	 * match and a swapped column would show.
	 */
	private static Map<String, String> valuesFor(String[] keys) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) values.put(keys[i], keys[i] + i);
		return values;
	}

	@Test
	public void ownTeamWrittenAndReadBackWithThePrivateLayoutKeepsAllValues() {
		Team team = new Team(valuesFor(new Team(null).getSerializationKeysPrivate()));
		String line = team.getCsvSerialized();
		// Read back with '|' as separator and the same private key list the team was filled from.
		Team read = new Team(new CsvDeserializer('|').deserialize(line, new Team(null).getSerializationKeysPrivate()));
		assertEquals(team.getMapCopy(), read.getMapCopy());
	}

	@Test
	public void playerWrittenAndReadBackKeepsAllValues() {
		Player player = new Player(valuesFor(new Player(new HashMap<String, String>()).getSerializationKeys()));
		// Unlike the team case, the deserializer gets an empty Player instead of a key list.
		Player read = new Player(new CsvDeserializer().deserialize(player.getCsvSerialized(),
				new Player(new HashMap<String, String>())));
		assertEquals(player.getMapCopy(), read.getMapCopy());
	}

	@Test
	public void missingOrMalformedColumnsReadAsZeroFalseOrNull() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("cash", "12x");
		values.put("ai", "yes");
		values.put("registrationDate", "");
		// Padded with spaces, yet the assertion below expects 42.
		values.put("prestige", " 42 ");
		Team team = new Team(values);
		assertEquals(0, team.getCash());
		assertEquals(0, team.getMorale());
		assertFalse(team.isAI());
		assertFalse(team.isPremium());
		assertNull(team.getRegistrationDate());
		assertNull(team.getLastTransferDate());
		// With an empty registration date, years in game reads as 0.
		assertEquals(0, team.calcYearsInGame());
		assertEquals(42, team.getPrestige());
	}
}
