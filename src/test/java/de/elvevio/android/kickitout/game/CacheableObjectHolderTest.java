/*
 * Tests the fetch-and-cache rules of CacheableObjectHolder through a subclass that counts its
 * fetches and can be switched offline. The holder's lastUpdate timestamp is moved into the past by
 * reflection, so expiry is tested without waiting. The tests show that get fetches only when
 * nothing is cached or the cached object has expired. update always fetches, reset empties the
 * cache, and a failed fetch leaves the old object in place.
 */
package de.elvevio.android.kickitout.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import de.elvevio.android.transport.ConnectivityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CacheableObjectHolderTest {

	/** counts the fetches; fails the next fetch when asked to */
	private static class CountingHolder extends CacheableObjectHolder<String> {
		/**
		 * Each successful fetch returns "v" plus its count, so the value a get returns tells which
		 * fetch produced it.
		 */
		int fetches = 0;
		boolean offline = false;

		@Override
		protected String fetchObject() {
			// The exception is thrown before fetches is incremented, so a failed fetch uses up no
			// version number and the next success is still "v2".
			if (offline) throw new ConnectivityException(0, "offline");
			fetches++;
			return "v" + fetches;
		}
	}

	/**
	 * Subtracts ms from the private lastUpdate field, which makes the cached object look that much
	 * older.
	 */
	private static void age(CacheableObjectHolder<?> holder, long ms) throws Exception {
		Field f = CacheableObjectHolder.class.getDeclaredField("lastUpdate");
		f.setAccessible(true);
		f.setLong(holder, f.getLong(holder) - ms);
	}

	@Test
	public void getFetchesOnceUntilTheObjectExpires() throws Exception {
		CountingHolder holder = new CountingHolder();
		assertNull(holder.getCached());
		assertEquals("v1", holder.get());
		assertEquals("v1", holder.get());
		// At 9 minutes old the object is still served. After another 2 minutes, 11 in all, the
		// next get fetches "v2", so the lifetime lies between 9 and 11 minutes.
		age(holder, 9 * 60 * 1000);
		assertEquals("v1", holder.get());
		age(holder, 2 * 60 * 1000);
		assertEquals("v2", holder.get());
		assertEquals(2, holder.fetches);
	}

	@Test
	public void updateAlwaysFetchesAndResetDropsTheObject() {
		CountingHolder holder = new CountingHolder();
		holder.get();
		holder.update();
		assertEquals("v2", holder.getCached());
		holder.reset();
		assertNull(holder.getCached());
		assertEquals("v3", holder.get());
	}

	@Test
	public void aFailedFetchKeepsTheOldObjectAndTheNextGetTriesAgain() throws Exception {
		CountingHolder holder = new CountingHolder();
		holder.get();
		// 11 minutes is past the lifetime, so the next get has to fetch and reaches the offline
		// failure.
		age(holder, 11 * 60 * 1000);
		holder.offline = true;
		try {
			holder.get();
			fail("the connectivity problem is passed on");
		} catch (ConnectivityException e) {
			// expected
		}
		assertEquals("v1", holder.getCached());
		holder.offline = false;
		assertEquals("v2", holder.get());
	}
}
