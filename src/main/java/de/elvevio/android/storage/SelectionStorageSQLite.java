package de.elvevio.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.elvevio.android.kickitout.model.SelectionInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * stores several numbered player selections together with their schemes
 */
public class SelectionStorageSQLite
        implements
        ISelectionStorage {

    /**
     * SQLite storage. The table "selection" holds one row per player and selection number; the
     * table "scheme" holds one formation per selection number.
     */
    protected SQLiteDatabase database;
    protected String databaseName = "kio_local";
    protected String table = "selection";
    protected String tableSchemes = "scheme";

    private Context mContext;

    /**
     * Opens (and creates or upgrades) the database at construction, so a failure there throws from
     * the constructor.
     */
    public SelectionStorageSQLite(Context context)
    {
        this.mContext = context;
        openDatabase();
    }

    private SelectionInfo createSelectionInfoFromCursor(Cursor cursor)
    {
        // The player id is read as an int, although the query methods take a long.
        return new SelectionInfo(cursor.getInt(cursor.getColumnIndex("playerId")), cursor.getFloat(cursor.getColumnIndex
                ("x")), cursor.getFloat(cursor.getColumnIndex("y")));
    }

    private void openDatabase()
    {
        database = new MyOpenHelper(mContext).getWritableDatabase();
    }

    @Override
    public void close()
    {
        if (database != null && database.isOpen())
        {
            database.close();
        }
    }

    @Override
    protected void finalize()
            throws Throwable
    {
        // Releases the connection if close() was never called by the owner.
        close();
        super.finalize();
    }

    @Override
    public boolean isPlayerInAnySavedSetup(final long playerId)
    {
        // safe check if database connection is open
        if (database == null || !database.isOpen())
        {
            openDatabase();
        }

        // get all entries of this player
        Cursor cursor = database.query(table, null, "playerId=?", new String[]{Long.toString(playerId)}, null, null, null);

        // A match in any saved selection counts, whatever its number.
        boolean ret = 0 < cursor.getCount();

        // close cursor
        cursor.close();

        return ret;
    }

    @Override
    public Collection<SelectionInfo> loadSelectionInfo(final int selection)
    {
        // safe check if database connection is open
        if (database == null || !database.isOpen())
        {
            openDatabase();
        }

        // A HashSet collapses entries that are equal according to SelectionInfo.equals.
        Collection<SelectionInfo> retList = new HashSet<>();

        // get all configurations
        Cursor cursor = database.query(table, null, "selection=?", new String[]{Integer.toString(selection)}, null, null, null);

        // if there is no result or more than 11 do not return result
        if (cursor.getCount() == 0 || cursor.getCount() > 11)
        {
            // close cursor
            cursor.close();
            return retList;
        }

        // now move from element to element
        if (cursor.moveToFirst())
        {
            retList.add(createSelectionInfoFromCursor(cursor));
            // moveToNext() fails after the last row and leaves the position at getCount(), which
            // ends the loop. For 11 rows this gives 11 adds.
            while (cursor.getPosition() != cursor.getCount())
            {
                if (cursor.moveToNext())
                {
                    retList.add(createSelectionInfoFromCursor(cursor));
                }
            }
        }

        // close cursor
        cursor.close();

        return retList;
    }

    @Override
    public String loadSelectionScheme(final int selection)
    {
        String scheme;

        // safe check if database connection is open
        if (database == null || !database.isOpen())
        {
            openDatabase();
        }

        // get all configurations
        Cursor cursor = database.query(tableSchemes, null, "selection=?", new String[]{Integer.toString(selection)}, null, null, null);

        // The default formation is "4-4-2", the same as the Paper storage.
        if (cursor.getCount() == 0 || !cursor.moveToFirst())
        {
            // no setup found, return default value
            scheme = "4-4-2";
        }
        else
        {
            // return saved so far scheme
            scheme = cursor.getString(cursor.getColumnIndex("scheme"));
        }

        // close cursor
        cursor.close();

        Log.d("KiO", "returning saved scheme: " + scheme);

        return scheme;
    }

    @Override
    public void removeSelectionInfo(final int selection)
    {
        // safe check if database connection is open
        if (database == null || !database.isOpen())
        {
            openDatabase();
        }

        Log.d("KiO", "deleting selection id: " + selection);

        // delete all configurations of this selection
        database.delete(table, "selection=?", new String[]{Integer.toString(selection)});
        // Both the players and the scheme of this number are deleted, unlike the Paper storage.
        database.delete(tableSchemes, "selection=?", new String[]{Integer.toString(selection)});
    }

    @Override
    public void saveSelectionInfo(final int selection, final Collection<SelectionInfo> selectionInfoList, final String selectionScheme)
    {
        // safe check list size
        if (selectionInfoList.size() != 11)
        {
            Log.w("KiO", "cannot save selection with not 11 players: " + selectionInfoList.size());
            return;
        }

        // safe check if database connection is open
        if (database == null || !database.isOpen())
        {
            openDatabase();
        }

        Log.d("KiO", "deleting selection id: " + selection);

        // first delete all configurations of this selection
        database.delete(table, "selection=?", new String[]{Integer.toString(selection)});

        // and save them together with selection number now
        for (SelectionInfo info : selectionInfoList)
        {
            Log.d("KiO", "inserting: " + info);

            // one insert per entry
            database.insert(table, null, info.getAsContentValues(selection));
        }

        // and same for scheme
        // first delete all configurations of this selection
        database.delete(tableSchemes, "selection=?", new String[]{Integer.toString(selection)});

        // now save the scheme
        ContentValues contentValues = new ContentValues();
        contentValues.put("selection", selection);
        contentValues.put("scheme", selectionScheme);
        database.insert(tableSchemes, null, contentValues);
    }

    public class MyOpenHelper
            extends
            SQLiteOpenHelper
    {

        /**
         * Raising this calls onUpgrade for existing installs. Version 2 added the scheme table.
         */
        private static final int DATABASE_VERSION = 2;

        MyOpenHelper(Context context)
        {
            super(context, databaseName, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database)
        {
            database.execSQL("create table if not exists " + table + "(id integer " + "primary key, playerId integer, x float, y float, selection " +
                    "integer);");
            database.execSQL("create index if not exists index_selection on " + table + " (selection);");
            database.execSQL("create table if not exists " + tableSchemes + "(id integer " + "primary key, scheme varchar(10), selection " +
                    "integer);");
            database.execSQL("create index if not exists index_selection on " + tableSchemes + " (selection);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
            // Handle migrations of database here
            if (oldVersion == 1 && newVersion == 2)
            {
                database.execSQL("create table if not exists " + tableSchemes + "(id integer " + "primary key, scheme varchar(10), selection " +
                        "integer);");
                database.execSQL("create index if not exists index_selection on " + tableSchemes + " (selection);");
            }
        }
    }
}
