/*
 * Tests SelectionStorageSQLite and SelectionStoragePaper, which store a lineup of SelectionInfo
 * entries with its formation name under a number. Both save, load and remove lineups and report
 * whether a player id appears in any saved lineup. After a remove, SQLite falls back to "4-4-2"
 * while Paper keeps the saved formation, and Paper keeps the lineups of each name given to its
 * constructor apart.
 */
package de.elvevio.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import de.elvevio.android.kickitout.model.SelectionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionStorageTest {

	private static List<SelectionInfo> lineup(int players, int firstId) {
		List<SelectionInfo> list = new ArrayList<>();
		for (int i = 0; i < players; i++) {
			// Ids run upward from firstId; the other two values are i * 0.1 and 0.5.
			list.add(new SelectionInfo(firstId + i, i * 0.1, 0.5));
		}
		return list;
	}

	@Test
	public void sqliteSavesLoadsAndRemovesALineup() {
		SelectionStorageSQLite storage = new SelectionStorageSQLite(RuntimeEnvironment.getApplication());
		storage.saveSelectionInfo(2, lineup(11, 100), "4-3-3");
		assertEquals(11, storage.loadSelectionInfo(2).size());
		assertEquals("4-3-3", storage.loadSelectionScheme(2));
		// 11 players from 100 give ids 100 to 110, so 110 is saved and 111 is not.
		assertTrue(storage.isPlayerInAnySavedSetup(110));
		assertFalse(storage.isPlayerInAnySavedSetup(111));

		// Saving under the same number replaces the lineup, so ids 100 to 110 are no longer found.
		storage.saveSelectionInfo(2, lineup(11, 200), "5-3-2");
		assertFalse("saving again replaces the old lineup", storage.isPlayerInAnySavedSetup(100));

		storage.removeSelectionInfo(2);
		assertTrue(storage.loadSelectionInfo(2).isEmpty());
		// After removal SQLite reports the default "4-4-2", not the last saved "5-3-2".
		assertEquals("4-4-2", storage.loadSelectionScheme(2));
		storage.close();
	}

	@Test
	public void sqliteRefusesALineupWithoutElevenPlayers() {
		SelectionStorageSQLite storage = new SelectionStorageSQLite(RuntimeEnvironment.getApplication());
		storage.saveSelectionInfo(1, lineup(10, 1), "4-4-2");
		// A lineup of 10 is not stored, and loading afterwards gives an empty list.
		assertTrue(storage.loadSelectionInfo(1).isEmpty());
		storage.close();
	}

	@Test
	public void paperKeepsEachCareerApartAndTheSchemeOnRemove() {
		SelectionStoragePaper career = new SelectionStoragePaper(RuntimeEnvironment.getApplication(), "career");
		SelectionStoragePaper other = new SelectionStoragePaper(RuntimeEnvironment.getApplication(), "A");
		career.saveSelectionInfo(3, lineup(11, 1), "3-5-2");

		assertEquals(11, career.loadSelectionInfo(3).size());
		assertTrue(career.isPlayerInAnySavedSetup(5));
		// The "A" store does not see what "career" saved under number 3.
		assertTrue(other.loadSelectionInfo(3).isEmpty());

		career.removeSelectionInfo(3);
		assertTrue(career.loadSelectionInfo(3).isEmpty());
		// Unlike SQLite, Paper still returns "3-5-2" after the lineup is removed.
		assertEquals("3-5-2", career.loadSelectionScheme(3));
	}
}
