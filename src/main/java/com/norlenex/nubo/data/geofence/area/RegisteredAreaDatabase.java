/*
 * Stores geofence areas in one SQLite table, keyed by the text id, through a single Dao on a
 * process-wide helper. getInstance builds the helper once. Each Dao call opens the database lazily
 * through getReadableDatabase or getWritableDatabase. That creates the table on first use, and
 * onOpen keeps the handle for isOpen. Queries run at once on the calling thread, except getAll,
 * which waits until its Single is subscribed.
 */
package com.norlenex.nubo.data.geofence.area;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import area.Area;
import io.reactivex.Single;

/** The registered geofence areas, one row per zone, in an SQLite database of their own. */
public final class RegisteredAreaDatabase extends SQLiteOpenHelper {

    private static final String NAME = "registered_area.db";
    private static final int VERSION = 1;
    private static final String TABLE = "registered_area";
    private static final String[] COLUMNS = {"id", "latitude", "longitude", "radius", "transitions", "zone_id"};

    private static RegisteredAreaDatabase instance;

    private final Dao dao = new Dao();
    private SQLiteDatabase openDatabase;

    private RegisteredAreaDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized RegisteredAreaDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold an activity or
            // service alive.
            instance = new RegisteredAreaDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY NOT NULL, latitude REAL NOT NULL,"
                + " longitude REAL NOT NULL, radius REAL NOT NULL, transitions INTEGER NOT NULL,"
                + " zone_id INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored area and recreates an empty table; nothing is
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Kept only for isOpen; it stays null, and isOpen false, until some Dao call first opens
        // the database.
        openDatabase = db;
    }

    /** Whether the database has been opened and not closed since. */
    public synchronized boolean isOpen() {
        return openDatabase != null && openDatabase.isOpen();
    }

    public Dao registeredAreaDao() {
        return dao;
    }

    /** Reads and writes the area rows. */
    public final class Dao {

        public Single<List<Area>> getAll() {
            // fromCallable runs the query on subscription, on whatever scheduler the caller
            // applies, and emits an empty list when no areas are stored.
            return Single.fromCallable(() -> query(null, null));
        }

        /** The zone's area, or null. */
        public Area findByZoneId(long zoneId) {
            // zone_id is not unique in the schema, so when several rows match, only the first one
            // the cursor returns is given.
            return first(query("zone_id = ?", new String[]{String.valueOf(zoneId)}));
        }

        /** The area registered under this request id, or null. */
        public Area findById(String id) {
            return first(query("id = ?", new String[]{id}));
        }

        /** Fails if an area with the same id is stored already. */
        public void insert(Area area) {
            // insertOrThrow throws SQLException on a primary key clash instead of returning -1.
            getWritableDatabase().insertOrThrow(TABLE, null, toValues(area));
        }

        public void update(Area area) {
            // Matches by id; an area whose id is not stored changes no row and raises no error.
            getWritableDatabase().update(TABLE, toValues(area), "id = ?", new String[]{area.getId()});
        }

        public void delete(Area area) {
            getWritableDatabase().delete(TABLE, "id = ?", new String[]{area.getId()});
        }

        private List<Area> query(String selection, String[] args) {
            final List<Area> areas = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, null)) {
                while (cursor.moveToNext()) {
                    // Column indexes follow the COLUMNS order. Radius is read as a float and
                    // transitions as an int, narrowing the stored REAL and INTEGER values.
                    areas.add(new Area(cursor.getString(0), cursor.getDouble(1), cursor.getDouble(2),
                            cursor.getFloat(3), cursor.getInt(4), cursor.getLong(5)));
                }
            }
            return areas;
        }

        private Area first(List<Area> areas) {
            return areas.isEmpty() ? null : areas.get(0);
        }

        private ContentValues toValues(Area area) {
            final ContentValues values = new ContentValues();
            values.put("id", area.getId());
            values.put("latitude", area.getLatitude());
            values.put("longitude", area.getLongitude());
            values.put("radius", area.getRadius());
            values.put("transitions", area.getTransitions());
            values.put("zone_id", area.getZoneId());
            return values;
        }
    }
}
