/*
 * Wraps a SQLite database with a track table and a ping-event table, addressed as index 0 and 1
 * into tableNames and columns. Callers construct it, call open, run insertRow, updateRows or
 * query, then call close. The row methods map the i-th value to column i+1, so values skip the
 * autoincrement sr_no and must follow column order.
 */
package com.ixtania.myplay.xender_encryption;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class TrackDatabase {
    static final String[] tableNames = {
            "track_detail_table",
            "ping_event_table",
    };

    /**
     * Column order matters twice. Values are matched to it by position, and query uses it as the
     * projection, so cursor index 5 is duration and 6 is track_id.
     */
    static final String columns[][] = {
            {
                    "sr_no",
                    "title",
                    "album",
                    "artist",
                    "hashcode",
                    "duration",
                    "track_id"
            },
            {
                    "sr_no",
                    "event_url",
            }
    };

    /**
     * duration defaults to 0 and track_id to '0', so rows written without those values read back
     * as 0 and '0'.
     */
    private static final String CREATE_TRACK_TABLE = "create table IF NOT EXISTS track_detail_table(" + columns[0][0]
            + " integer primary key autoincrement," + columns[0][1] + " text not null, " + columns[0][2]
            + " text not null, " + columns[0][3] + " text not null, " + columns[0][4] + " integer not null, " + columns[0][5]
            + " integer default 0," + columns[0][6] + " text default '0');";

    private static final String CREATE_PING_TABLE = "create table IF NOT EXISTS ping_event_table(" + columns[1][0]
            + " integer primary key autoincrement," + columns[1][1] + " text not null);";


    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Database file name and schema version; onCreate builds version 5 directly.
            super(context, "music_encryption_db", null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TrackDatabase.getCreateTrackTableSql());
            db.execSQL(TrackDatabase.CREATE_PING_TABLE);

        }

        /**
         * A log-only body replaces SQLiteOpenHelper's default, which throws on downgrade, so a
         * file with a newer version number still opens.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DebugLog.info("DbDownVersion", "old:::" + oldVersion + ":::new::::" + newVersion);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            DebugLog.info("DbVersion", "old:::" + oldVersion + ":::new::::" + newVersion);
            // Only the step from 4 to 5 is migrated, adding track_id and the ping table. Any other
            // upgrade path leaves the tables as they were.
            if (oldVersion == 4 && newVersion == 5) {
                db.execSQL("ALTER TABLE track_detail_table ADD " + TrackDatabase.columns[0][6] + " text default '0';");
                db.execSQL(TrackDatabase.CREATE_PING_TABLE);
            }

        }
    }

    private Context context = null;

    private DbHelper DbHelper;

    private SQLiteDatabase database;

    TrackDatabase(Context c) {
        context = c;
        DbHelper = new DbHelper(context);
    }


    static String getCreateTrackTableSql() {
        return CREATE_TRACK_TABLE;
    }

    /**
     * Returns the number of rows changed. whereClause is raw SQL with no bound arguments, and open
     * must have been called first.
     */
    synchronized int updateRows(int tableIndex, String[] values, String whereClause) {
        ContentValues cv = new ContentValues();
        int len = values.length;
        String[] desired = columns[tableIndex];
        for (int i = 0; i < len; i++) {
            cv.put(desired[i + 1], values[i]);
        }
        int count = database.update(tableNames[tableIndex], cv, whereClause, null);
        return count;
    }


    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    synchronized long insertRow(int tableIndex, String[] values) {
        ContentValues cv = new ContentValues();
        int len = values.length;
        String[] desired = columns[tableIndex];
        for (int i = 0; i < len; i++) {
            cv.put(desired[i + 1], values[i]);
        }
        long pk = database.insert(tableNames[tableIndex], null, cv);
        return pk;
    }

    /**
     * Returns a cursor already on its first row, or null if the query threw; the caller must close
     * it.
     */
    Cursor query(int tableIndex, String where) throws SQLException {
        Cursor cursor = null;
        synchronized (this) {
            try {
                cursor = database.query(tableNames[tableIndex],
                        columns[tableIndex], where, null,
                        null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
            } catch (Exception ex) {
                cursor = null;
            }
        }
        return cursor;
    }

    /**
     * An Error, such as running out of memory, triggers garbage collection and one retry. Any
     * Exception gets one plain retry, and a second failure propagates.
     */
    TrackDatabase open() throws SQLException {
        try {
            database = DbHelper.getWritableDatabase();
        } catch (Error e) {
            System.gc();
            System.runFinalization();
            System.gc();
            database = DbHelper.getWritableDatabase();
        } catch (Exception e) {
            database = DbHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * Closing the helper also closes the database obtained in open.
     */
    void close() {
        DbHelper.close();
    }
}
