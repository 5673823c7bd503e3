/*
 * Deletes the rows of one table that match a where clause and returns how many went; the clause is
 * passed with no bound arguments.
 */
package com.ixtania.db.statement;

import android.database.sqlite.SQLiteDatabase;

public class DeleteStatement extends DbStatement {

    private String table;
    private String whereClause;

    public DeleteStatement(String table, String whereClause) {
        this.table = table;
        this.whereClause = whereClause;
    }

    @Override
    public long execute(SQLiteDatabase database) {
        return database.delete(table, whereClause, null);
    }

}
