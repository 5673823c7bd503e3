/*
 * Wraps SQLite access for the session database, opening a database for every statement or query
 * and closing it afterward. Schema text comes from DatabaseSchema: its create queries run when the
 * database is first created, and its versioned upgrade queries run when the stored version is
 * older. Every operation holds a private lock object. Failures are logged rather than thrown, so
 * callers see -1 or simply no rows.
 */
package com.ixtania.session.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import com.ixtania.db.statement.CursorReader;
import com.ixtania.db.statement.DbStatement;
import com.ixtania.analytics.session.logging.ErrorLogger;

final class DatabaseHelper extends SQLiteOpenHelper {

    private DatabaseSchema schema;

    /**
     * Guards each open, use and close of the database so only one runs at a time.
     */
    private Object lock;

    DatabaseHelper(Context context, DatabaseSchema dbSchema) {
        super(context, dbSchema.getName(), null, dbSchema.getVersion());
        schema = dbSchema;
        lock = new Object();
    }

    synchronized long execute(DbStatement statement) {
        // Returns the statement's result, or -1 whenever opening or executing throws.
        long ret = -1;
        synchronized(lock) {
            SQLiteDatabase writeableDatabase = null;
            try {
                writeableDatabase = getWritableDatabase();
                ret = statement.execute(writeableDatabase);
            } catch (SQLiteException e) {
                ret = -1;
                ErrorLogger.getInstance().logError(e);
            } catch (Exception e) {
                ret = -1;
                ErrorLogger.getInstance().logError(e);
            } finally {
                // Closing here means each call reopens the database; no connection is kept between
                // calls.
                if(writeableDatabase != null) {
                    writeableDatabase.close();
                    writeableDatabase = null;
                }
            }
        }
        return ret;
    }

    // Opening the database once triggers onCreate/onUpgrade early.
    void openDatabase() {
        synchronized(lock) {
            SQLiteDatabase writeableDatabase = null;
            try {
                writeableDatabase = getWritableDatabase();
                getWritableDatabase().getVersion();
            } catch (SQLiteException e) {
                ErrorLogger.getInstance().logError(e);
            } catch (Exception e) {
                ErrorLogger.getInstance().logError(e);
            } finally {
                if(writeableDatabase != null) {
                    writeableDatabase.close();
                    writeableDatabase = null;
                }
            }
        }
    }

    synchronized void executeQuery(String sql, CursorReader cursorReader) {
        synchronized(lock) {
            Cursor c = null;
            SQLiteDatabase readableDatabase = null;
            try {
                readableDatabase = getReadableDatabase();
                c = readableDatabase.rawQuery(sql,null);
                // The cursor is closed right after readRow returns, so the reader must consume
                // every row inside that call.
                cursorReader.readRow(c);
            } catch (SQLiteException e) {
                ErrorLogger.getInstance().logError(e);
            } catch (Exception e) {
                ErrorLogger.getInstance().logError(e);
            } finally {
                if(c != null) {
                    c.close();
                }
                if(readableDatabase != null) {
                    readableDatabase.close();
                    readableDatabase = null;
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        ArrayList<String> queries = schema.getCreateQueries();
        for (String query : queries) {
            // Each query runs on its own, so a failing statement is logged and the rest still run.
            try {
                db.execSQL(query);
            } catch (Exception e) {
                ErrorLogger.getInstance().logError(e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < newVersion) {
            // Example: upgrading from 1 to 3 runs every upgrade query tagged version 2 or 3, in
            // asset order.
            ArrayList<String> queries = schema.getUpgradeQueries(oldVersion);
            for(String query : queries) {
                try {
                    db.execSQL(query);
                } catch (Exception e) {
                    ErrorLogger.getInstance().logError(e);
                }
            }
        }
    }
}
