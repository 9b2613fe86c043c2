/*
 * Keeps the submitted search queries in a one-table SQLite database, one row per query with the
 * time it was last searched. getInstance hands out a single helper built from the application
 * context, and its Dao reads and writes through that helper's own connections. Saving a query that
 * is already stored replaces its row, so only the time moves forward and no duplicate appears.
 * getAll returns every stored entry, and clearAll empties the table but keeps it.
 */
package com.norlenex.nubo.data.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import searchhistory.SearchHistoryEntry;

/** The on-device history of submitted searches, which the search views offer as suggestions. */
public class SearchSuggestionDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "search_suggestions.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE = "search_history";
    public static final String COLUMN_QUERY = "query";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * The one shared helper, created lazily under the class lock in getInstance.
     */
    private static SearchSuggestionDatabase instance;

    /**
     * Dao is an inner class, so its queries open the database through this helper's
     * getWritableDatabase and getReadableDatabase.
     */
    private final Dao dao = new Dao();

    private SearchSuggestionDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized SearchSuggestionDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so that the long-lived singleton holds no activity.
            instance = new SearchSuggestionDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A query is stored once; searching it again updates its time.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_QUERY + " TEXT PRIMARY KEY NOT NULL, "
                + COLUMN_TIMESTAMP + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the whole history and recreates an empty table, so no rows are
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public Dao getDao() {
        return dao;
    }

    /** Reads and writes the history entries. */
    public class Dao {

        public void insert(SearchHistoryEntry entry) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_QUERY, entry.getQuery());
            values.put(COLUMN_TIMESTAMP, entry.getTimestamp());
            // The query is the primary key, so with CONFLICT_REPLACE, saving "cats" at 100 and
            // again at 200 leaves one row with timestamp 200.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public List<SearchHistoryEntry> getAll() {
            List<SearchHistoryEntry> entries = new ArrayList<>();
            // Try-with-resources closes the cursor even if reading throws; the values are read by
            // position, 0 for the query and 1 for the timestamp, matching the projection. An empty
            // table gives an empty list.
            try (Cursor cursor = getReadableDatabase().query(TABLE,
                    new String[]{COLUMN_QUERY, COLUMN_TIMESTAMP}, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    entries.add(new SearchHistoryEntry(cursor.getString(0), cursor.getLong(1)));
                }
            }
            return entries;
        }

        /** Clears every entry from the history. */
        public void clearAll() {
            // Only the rows go; the table stays, so later inserts work without onCreate.
            getWritableDatabase().execSQL("DELETE FROM " + TABLE);
        }
    }
}
