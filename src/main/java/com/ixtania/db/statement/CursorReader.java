/*
 * Callback that is handed a query cursor so the caller can read its rows.
 */
package com.ixtania.db.statement;

import android.database.Cursor;

public abstract class CursorReader {

    public abstract void readRow(Cursor cursor);

}
