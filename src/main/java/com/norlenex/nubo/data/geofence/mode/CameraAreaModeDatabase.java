/*
 * Keeps per-camera geofence settings in one SQLite table keyed by camera id, reached through a
 * single Dao on a process-wide helper. Dao calls open the database lazily, creating the table on
 * first use, and onOpen keeps the handle for isOpen. getByZoneId and getByCameraId wrap their
 * queries in a Single that runs on subscription. findByCameraId, insert, update and
 * deleteByCameraId run at once on the calling thread. The two flags are stored as 0 or 1 and
 * turned back into booleans on read.
 */
package com.norlenex.nubo.data.geofence.mode;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import areamode.CameraModeEntity;
import io.reactivex.Single;

/** The per-camera geofencing settings (home/away modes and flags), one row per camera, in SQLite. */
public final class CameraAreaModeDatabase extends SQLiteOpenHelper {

    private static final String NAME = "camera_area_mode.db";
    private static final int VERSION = 1;
    private static final String TABLE = "camera_area_mode";
    private static final String[] COLUMNS = {"camera_id", "home_mode", "away_mode", "geofence_enabled",
            "notifications_enabled", "zone_id"};

    private static CameraAreaModeDatabase instance;

    private final Dao dao = new Dao();
    private SQLiteDatabase openDatabase;

    private CameraAreaModeDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized CameraAreaModeDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold an activity or
            // service alive.
            instance = new CameraAreaModeDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (camera_id INTEGER PRIMARY KEY NOT NULL,"
                + " home_mode INTEGER NOT NULL, away_mode INTEGER NOT NULL,"
                + " geofence_enabled INTEGER NOT NULL, notifications_enabled INTEGER NOT NULL,"
                + " zone_id INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all stored settings and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Kept only so isOpen can answer; it stays null until some Dao call first opens the
        // database.
        openDatabase = db;
    }

    /** Whether the database has been opened and not closed since. */
    public synchronized boolean isOpen() {
        return openDatabase != null && openDatabase.isOpen();
    }

    public Dao cameraAreaModeDao() {
        return dao;
    }

    /** Reads and writes the camera mode rows. */
    public final class Dao {

        public Single<List<CameraModeEntity>> getByZoneId(long zoneId) {
            // Emits an empty list, not an error, when no camera belongs to the zone.
            return Single.fromCallable(() -> query("zone_id = ?", new String[]{String.valueOf(zoneId)}));
        }

        /** Fails when the camera has no row. */
        public Single<CameraModeEntity> getByCameraId(long cameraId) {
            return Single.fromCallable(() -> {
                final CameraModeEntity entity = findByCameraId(cameraId);
                if (entity == null) {
                    // Turns a missing row into an error on the Single, so subscribers get onError
                    // rather than a null value, which a Single cannot emit.
                    throw new IOException("No camera mode stored for Camera ID=" + cameraId);
                }
                return entity;
            });
        }

        /** The camera's row, or null. */
        public CameraModeEntity findByCameraId(long cameraId) {
            final List<CameraModeEntity> rows = query("camera_id = ?", new String[]{String.valueOf(cameraId)});
            // camera_id is the primary key, so at most one row matches.
            return rows.isEmpty() ? null : rows.get(0);
        }

        /** Fails if the camera has a row already. */
        public void insert(CameraModeEntity entity) {
            // insertOrThrow raises SQLException when the camera id already has a row, instead of
            // returning -1.
            getWritableDatabase().insertOrThrow(TABLE, null, toValues(entity));
        }

        public void update(CameraModeEntity entity) {
            // Rewrites every column, zone included, of the row with this camera id; with no such
            // row nothing changes and no error is raised.
            getWritableDatabase().update(TABLE, toValues(entity), "camera_id = ?",
                    new String[]{String.valueOf(entity.getCameraId())});
        }

        public void deleteByCameraId(long cameraId) {
            getWritableDatabase().delete(TABLE, "camera_id = ?", new String[]{String.valueOf(cameraId)});
        }

        private List<CameraModeEntity> query(String selection, String[] args) {
            final List<CameraModeEntity> rows = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, null)) {
                while (cursor.moveToNext()) {
                    rows.add(new CameraModeEntity(cursor.getLong(0), cursor.getInt(1), cursor.getInt(2),
                            cursor.getInt(3) != 0, cursor.getInt(4) != 0, cursor.getLong(5)));
                }
            }
            return rows;
        }

        private ContentValues toValues(CameraModeEntity entity) {
            final ContentValues values = new ContentValues();
            values.put("camera_id", entity.getCameraId());
            values.put("home_mode", entity.getHomeMode());
            values.put("away_mode", entity.getAwayMode());
            values.put("geofence_enabled", entity.isGeofenceEnabled() ? 1 : 0);
            values.put("notifications_enabled", entity.isNotificationsEnabled() ? 1 : 0);
            values.put("zone_id", entity.getZoneId());
            return values;
        }
    }
}
