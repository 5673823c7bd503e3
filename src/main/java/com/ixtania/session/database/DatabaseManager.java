/*
 * Holds the single DatabaseHelper for the process and passes statements and queries to it under
 * the manager's own lock. init must be called before getInstance returns non-null, and repeated
 * calls keep the first instance.
 */
package com.ixtania.session.database;

import android.content.Context;

import com.ixtania.db.statement.CursorReader;
import com.ixtania.db.statement.DbStatement;

public final class DatabaseManager {

    private static DatabaseManager instance = null;

    private DatabaseHelper helper;

    private DatabaseManager(Context context) {
        DatabaseSchema schema = new DatabaseSchema(context);
        helper = new DatabaseHelper(context, schema);
        // Opening once at construction makes schema creation or upgrade happen before any
        // statement runs.
        helper.openDatabase();
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if(instance == null) {
            instance = new DatabaseManager(context);
        }
    }

    public long execute(DbStatement sqLiteStatement) {
        synchronized (this) {
            return helper.execute(sqLiteStatement);
        }
    }

    public void query(String sql, CursorReader cursorReader) {
        synchronized (this) {
            helper.executeQuery(sql, cursorReader);
        }
    }
}
