/*
 * Builds one row column by column through chained put calls, then inserts it into a table; execute
 * returns the new row ID, which SQLiteDatabase.insert reports as -1 on failure.
 */
package com.ixtania.db.statement;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class InsertStatement extends DbStatement {

    private String table;
    private ContentValues values;

    public InsertStatement(String table) {
        this.table = table;
        // Each statement owns a fresh ContentValues, so values never carry over between inserts.
        values = new ContentValues();
    }

    @Override
    public long execute(SQLiteDatabase database) {
        return database.insert(table, null, values);
    }

    public InsertStatement put(String key, int value) {
        values.put(key, value);
        return this;
    }

    public InsertStatement put(String key, long value) {
        values.put(key, value);
        return this;
    }

    public InsertStatement put(String key, String value) {
        values.put(key, value);
        return this;
    }

}
