/*
 * Checks that CachedStorage values written, removed and flushed by one instance are read by a new
 * instance over the same Context. It also checks that StatisticsStorage keeps named float series
 * trimmed to a limit and turns them into graph points.
 */
package de.elvevio.android.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jjoe64.graphview.series.DataPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapAndStatisticsStorageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void cachedStorageSurvivesANewInstance() {
		CachedStorage first = new CachedStorage(context);
		first.put("team", "FC Test");
		first.put("gone", 1);
		first.remove("gone");
		// The new instance below reads what was written before this flush, including that "gone"
		// was removed.
		first.flush();

		CachedStorage second = new CachedStorage(context);
		assertEquals("FC Test", second.get("team"));
		assertNull(second.get("gone"));
		// Only "team" remains; the removed key is not listed.
		assertEquals(1, second.getAllKeys().size());
	}

	@Test
	public void statisticsSeriesDropsTheOldestValuesAtItsLimit() {
		StatisticsStorage stats = new StatisticsStorage(context, null);
		for (int day = 1; day <= 5; day++) {
			stats.appendToListWithLimit("cash", day * 10f, 3);
		}
		// With limit 3, appending 10 to 50 keeps the newest three, oldest first.
		assertArrayEquals(new float[]{30f, 40f, 50f}, stats.readList("cash"), 0f);

		DataPoint[] points = stats.readAsDataPoints("cash");
		// Points take the index as x and the value as y: index 2 holds 50.
		assertEquals(2, points[2].getX(), 0);
		assertEquals(50, points[2].getY(), 0);

		// A StatisticsStorage made with "B" instead of null reads no "cash" values, so that
		// argument keeps series apart.
		assertEquals(0, new StatisticsStorage(context, "B").readList("cash").length);
		stats.clearSeries("cash");
		assertEquals(0, stats.readList("cash").length);
	}
}
