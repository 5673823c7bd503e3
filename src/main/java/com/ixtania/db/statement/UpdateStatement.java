/*
 * Sets columns on the rows of one table that match a where clause; values build up through chained
 * put calls, and execute returns how many rows changed.
 */
package com.ixtania.db.statement;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class UpdateStatement extends DbStatement {

    private String table;
    private String whereClause;
    private ContentValues values;

    public UpdateStatement(String table, String whereClause) {
        this(table, whereClause, new ContentValues());
    }

    /**
     * Keeps the given ContentValues reference as is, so later put calls add to the same object the
     * caller passed in.
     */
    public UpdateStatement(String table, String whereClause, ContentValues contentValues) {
        this.table = table;
        this.whereClause = whereClause;
        this.values = contentValues;
    }

    @Override
    public long execute(SQLiteDatabase database) {
        return database.update(table, values, whereClause, null);
    }

    public UpdateStatement put(String key, int value) {
        values.put(key, value);
        return this;
    }

    public UpdateStatement put(String key, String value) {
        values.put(key, value);
        return this;
    }

}
