/*
 * Checks DatabaseManager against its schema under Robolectric. It inserts, updates and deletes a
 * devices row through the statement builders and reads the row back with query, then checks the
 * failure path on a table that does not exist. Each test clears the singleton and calls init
 * before getInstance.
 */
package com.ixtania.session.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.ixtania.db.statement.CursorReader;
import com.ixtania.db.statement.DeleteStatement;
import com.ixtania.db.statement.InsertStatement;
import com.ixtania.db.statement.UpdateStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void statementsAndQueriesRunOnTheSchemaTables() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        DatabaseManager db = DatabaseManager.getInstance();
        final List<String> rows = new ArrayList<>();
        // query hands the reader a cursor, and this reader walks every row itself, joining did, vc
        // and vn into one string per row, for example d1|3|2.0.
        CursorReader reader = new CursorReader() {
            @Override
            public void readRow(Cursor c) {
                while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2));
            }
        };

        // An insert is only required to give a positive result. Update and delete are expected to
        // give the count of rows they changed, 1 here.
        assertTrue(db.execute(new InsertStatement("devices").put("did", "d1").put("vc", 3)) > 0);
        assertEquals(1, db.execute(new UpdateStatement("devices", "did='d1'").put("vn", "2.0")));
        db.query("SELECT did, vc, vn FROM devices", reader);
        assertEquals(Arrays.asList("d1|3|2.0"), rows);

        assertEquals(1, db.execute(new DeleteStatement("devices", "did='d1'")));
        rows.clear();
        db.query("SELECT did, vc, vn FROM devices", reader);
        assertTrue(rows.isEmpty());
    }

    @Test
    public void aFailingStatementGivesMinusOneAndAFailingQuerySkipsTheReader() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        // No table named nothing exists, so the update fails and execute returns -1 rather than
        // throwing.
        assertEquals(-1, DatabaseManager.getInstance().execute(new UpdateStatement("nothing", null).put("a", 1)));
        DatabaseManager.getInstance().query("SELECT a FROM nothing", new CursorReader() {
            @Override
            public void readRow(Cursor c) {
                fail("reader called");
            }
        });
    }
}
