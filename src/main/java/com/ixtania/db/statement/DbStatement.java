/*
 * Base for database writes; execute returns a row count or a row ID.
 */
package com.ixtania.db.statement;

import android.database.sqlite.SQLiteDatabase;

public abstract class DbStatement {

    public abstract long execute(SQLiteDatabase database);

}
