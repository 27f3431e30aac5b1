/*
 * Persists numeric statistics with Paper, one book per tag, named from a career-dependent prefix
 * plus the tag. Each tag keeps a rolling float array under the key "list", and write also stores
 * single values keyed by day number. Appends trim and extend that array, and readAsDataPoints
 * turns it into graph points indexed by position.
 */
package de.elvevio.android.storage;

import com.jjoe64.graphview.series.DataPoint;

import android.content.Context;
import android.util.Log;

import io.paperdb.Book;
import io.paperdb.Paper;

import java.util.Arrays;

/**
 * File based statistically data storage
 */
public class StatisticsStorage
{
    private final Context context;
    private final String book;

    public StatisticsStorage(final Context context, final String career)
    {
        this.context = context;
        Paper.init(context);

        // Null or "career" in any case gives "Stats"; otherwise "Pro" gives "StatsPro", and the
        // tag "goals" then maps to the book "StatsPro-goals".
        if(career != null && !career.equalsIgnoreCase("career"))
            this.book = "Stats" + career;
        else
            this.book = "Stats";
    }

    private Book getBookFor(final String tag)
    {
        return Paper.book(book + "-" + tag);
    }

    public void appendToListWithLimit(final String tag, final float val, int limit)
    {
        Log.i("KiO", "appending stats: " + tag + ", value " + val);

        // make sure that not concurrent read / write happens, could corrupt file
        synchronized (getBookFor(tag))
        {
            float[] currentList = getBookFor(tag).read("list", new float[0]);

            if (currentList.length == 0)
            {
                float[] newList = {val};
                getBookFor(tag).write("list", newList);
            }
            else
            {
                // drop the oldest values when the limit is reached
                if (currentList.length >= limit)
                {
                    // When full, keeps the newest limit-1 values: with limit 3 and [a,b,c],
                    // copyOfRange(1,3) gives [b,c], and appending gives [b,c,val].
                    currentList = Arrays.copyOfRange(currentList, 1, limit);
                }

                float[] newList = Arrays.copyOf(currentList, currentList.length + 1);
                newList[newList.length - 1] = val;
                getBookFor(tag).write("list", newList);
            }
        }
    }

    public void clearSeries(final String tag)
    {
        getBookFor(tag).write("list", new float[0]);
    }

    public DataPoint[] readAsDataPoints(final String tag)
    {
        float[] list = readList(tag);
        DataPoint[] points = new DataPoint[list.length];

        for (int i = 0; i < list.length; ++i)
        {
            float val = list[i];
            // x is the position in the list, not a day, so the oldest kept value sits at 0.
            points[i] = new DataPoint(i, val);
        }
        return points;
    }

    public float[] readList(final String tag)
    {
        return getBookFor(tag).read("list", new float[0]);
    }

    public void write(final String tag, final int day, final float current)
    {
        Log.i("KiO", "writing stats: " + tag + ", day " + day + ", value " + current);

        // Saved under the day number as its own key in the tag's book, apart from the "list"
        // series.
        getBookFor(tag).write(Integer.toString(day), current);
    }
}
