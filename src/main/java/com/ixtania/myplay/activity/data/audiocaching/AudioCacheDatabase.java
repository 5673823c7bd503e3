/*
 * Keeps one shared SQLite store of eight app tables behind a single instance. Each table's columns
 * live in one row of tableColumns, and the int that callers pass as table or tabPadding picks that
 * row. It serves both to build the create statements and to choose which columns inserts fill and
 * queries return. Callers must run getInstance(...).open() before any read or write, since every
 * operation goes through the database field that open() sets. The nested helper creates the tables
 * and migrates the playlist table on upgrade. On any version change it drops and recreates each
 * table whose columns no longer match tableColumns.
 */
package com.ixtania.myplay.activity.data.audiocaching;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtania.myplay.activity.util.Logger;

import java.util.Arrays;

/**
 * @Description handle database operations
 */
public class AudioCacheDatabase {

	/**
	 * The helper opens the file by this name, so changing it starts a fresh store and leaves the
	 * old file unread.
	 */
	private static final String DATABASE_NAME = "ixtania_music_db_new";
	/**
	 * Raising this makes the next open() run onUpgrade and lowering it runs onDowngrade; both end
	 * by dropping every table whose columns differ from tableColumns.
	 */
	private static final int DATABASE_VERSION = 10;

	/**
	 * Row order is the table index callers pass: 0 media_consumption_table, 1
	 * search_history_table, 2 continue_listening_table, 3 user_playlist_table, 4 cm_event_table, 5
	 * ping_event_table, 6 content_count_table, 7 content_favourite_count_table. Column order
	 * matters as well. On a version change, a table whose columns differ in name or order from its
	 * row is dropped with its data, and insert fills columns by position after sr_no.
	 */
	public static final String tableColumns[][] = {
			{ "sr_no", "timestamp", "duration", "mediatype" },
			{ "sr_no", "keyword", "timestamp" },
			{ "sr_no", "content_id", "mediatype", "timestamp", "detail",
					"status" }, {"sr_no", "playlist_id", "name", "track_ids", "detail", "trackdetail", "state","timestamp"},
			{ "sr_no", "id", "type", "event_detail" },
			{ "sr_no", "id", "ping_detail" },
			{ "sr_no", "id", "type", "play_count" },
			{ "sr_no", "id", "type", "fav_count" } };

	/**
	 * Only mediatype may be left null; a missing value for either text column makes insert return
	 * -1.
	 */
	private static final String CREATE_MEDIA_CONSUMPTION_TABLE = "create table IF NOT EXISTS media_consumption_table("// media
																														// consumption
																														// table
			+ tableColumns[0][0]
			+ " integer primary key autoincrement,"
			+ tableColumns[0][1]
			+ " text not null, "
			+ tableColumns[0][2]
			+ " text not null, " + tableColumns[0][3] + " integer);";

	private static final String CREATE_SEARCH_HISTORY_TABLE = "create table IF NOT EXISTS search_history_table("// search
																														// history
																														// table
			+ tableColumns[1][0] + " integer primary key autoincrement,"
			+ tableColumns[1][1] + " text not null, " + tableColumns[1][2]
			+ " text not null);";

	/**
	 * status is the only column of this table that may be left null.
	 */
	private static final String CREATE_CONTINUE_LISTENING_TABLE = "create table IF NOT EXISTS continue_listening_table("// continue_listening
																														// table
			+ tableColumns[2][0]
			+ " integer primary key autoincrement,"
			+ tableColumns[2][1]
			+ " text not null, "
			+ tableColumns[2][2]
			+ " text not null, "
			+ tableColumns[2][3]
			+ " text not null,"
			+ tableColumns[2][4]
			+ " text not null," + tableColumns[2][5] + " integer);";

	/**
	 * Every column after sr_no is not null, so an insert must supply all seven values in this
	 * order or it is rejected with -1. trackdetail, state and timestamp are the columns onUpgrade
	 * appends to older copies of this table.
	 */
	private static final String CREATE_USER_PLAYLIST_TABLE = "create table IF NOT EXISTS user_playlist_table("// user_playlist
			// table
			+ tableColumns[3][0]
			+ " integer primary key autoincrement,"
			+ tableColumns[3][1]
			+ " text not null, "
			+ tableColumns[3][2]
			+ " text not null, "
			+ tableColumns[3][3]
			+ " text not null, "
			+ tableColumns[3][4]
			+ " text not null, "
			+ tableColumns[3][5]
			+ " text not null, "
			+ tableColumns[3][6]
					+ " text not null, "
					+ tableColumns[3][7]
					+ " text not null);";

	private static final String CREATE_CM_EVENT_TABLE = "create table IF NOT EXISTS cm_event_table("// cm
																															// event
																															// table
			+ tableColumns[4][0] + " integer primary key autoincrement,"
			+ tableColumns[4][1] + " text not null, " + tableColumns[4][2]
			+ " text not null, " + tableColumns[4][3] + " text not null);";

	private static final String CREATE_PING_EVENT_TABLE = "create table IF NOT EXISTS ping_event_table("// ping
																															// info
																															// table
			+ tableColumns[5][0] + " integer primary key autoincrement,"
			+ tableColumns[5][1] + " text not null, " + tableColumns[5][2]
			+ " text not null);";

	/**
	 * Counts here and in the favourite count table are declared as text, so insert stores them as
	 * strings and they compare as text unless cast in an order clause.
	 */
	private static final String CREATE_CONTENT_COUNT_TABLE = "create table IF NOT EXISTS content_count_table("// content_count
																																// table
			+ tableColumns[6][0] + " integer primary key autoincrement,"
			+ tableColumns[6][1] + " text not null, " + tableColumns[6][2]
			+ " text not null, " + tableColumns[6][3] + " text not null);";

	private static final String CREATE_CONTENT_FAVOURITE_COUNT_TABLE = "create table IF NOT EXISTS content_favourite_count_table("// content_favourite_count
																																			// table
			+ tableColumns[7][0] + " integer primary key autoincrement,"
			+ tableColumns[7][1] + " text not null, " + tableColumns[7][2]
			+ " text not null, " + tableColumns[7][3] + " text not null);";

	/**
	 * Member Declaration
	 */
	private static AudioCacheDatabase instance;
	/**
	 * Null until open() runs, and every query, insert, update and delete goes through it.
	 */
	private SQLiteDatabase database;
	private AudioCacheDbHelper helper;

	/**
	 * Reached only through getInstance, so all callers share one helper and one database.
	 */
	private AudioCacheDatabase(Context context) {
		helper = new AudioCacheDbHelper(context);
	}

	/**
	 * Only the first call's context builds the helper, and later contexts are ignored;
	 * synchronized so two threads calling first at once still get a single instance.
	 */
	public static synchronized AudioCacheDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new AudioCacheDatabase(context);
		}

		return instance;
	}

	/**
	 * values[i] fills column tableColumns[table][i + 1], skipping sr_no, which SQLite numbers
	 * itself. For example, insert("search_history_table", 1, {"rock", "1700"}) stores keyword=rock
	 * and timestamp=1700. tableName and table are not checked against each other. More values than
	 * columns throws ArrayIndexOutOfBoundsException, and a rejected row returns -1 instead of the
	 * new row id.
	 */
	public long insert(String tableName, int table, String[] values) {
		synchronized (this) {
			ContentValues initialValues = new ContentValues();
			for (int i = 0; i < values.length; i++)
				initialValues.put(tableColumns[table][i + 1], values[i]);
			return database.insert(tableName, null, initialValues);
		}
	}

	// ---deletes a particular title---
	public boolean deleteRows(String table, int tabPadding, String where) {
		synchronized (this) {
			// True only when at least one row matched; a null where deletes every row of the
			// table.
			return database.delete(table, where, null) > 0;
		}
	}

	// ---retrieves all the contents---
	public Cursor queryAll(String table, int tabPadding) {
		// A failed query is only logged and leaves this null, so callers must null-check the
		// result and close it; the cursor starts before the first row.
		Cursor c = null;
		synchronized (this) {
			try {
				c = database.query(table, tableColumns[tabPadding], null, null,
						null, null, null);
			} catch (Exception e) {
				Logger.logInfo("fetchAll", e.getMessage());
			}
		}
		return c;
	}

	public Cursor queryOrdered(String tableName, int tabPadding, String order) {
		// order is an ORDER BY clause without the keyword, such as "timestamp DESC"; a failure is
		// logged and gives null as in queryAll.
		Cursor c = null;
		synchronized (this) {
			try {
				c = database.query(tableName, tableColumns[tabPadding], null,
						null, null, null, order);
			} catch (Exception e) {
				Logger.logInfo("fetchAll", e.getMessage());
			}
		}
		return c;
	}

	/**
	 * limit is passed as text, so "10" keeps the first ten rows after ordering.
	 */
	public Cursor queryOrderedLimit(String tableName, int tabPadding,
			String order, String limit) {
		Cursor c = null;
		synchronized (this) {
			try {
				c = database.query(tableName, tableColumns[tabPadding], null,
						null, null, null, order, limit);
			} catch (Exception e) {
				Logger.logInfo("fetchAll", e.getMessage());
			}
		}
		return c;
	}

	public Cursor queryWithSelectionOrder(String table, int tabPadding,
			String selection, String order) throws SQLException {
		synchronized (this) {
			// Unlike the queries above, failures here propagate to the caller.
			Cursor mCursor = database.query(table,
					tableColumns[tabPadding], selection, null, null, null,
					order);
			// Moving to the first row lets callers read at once; with no match the cursor is empty
			// and moveToFirst only returns false, so check getCount() first.
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;

		}
	}

	/**
	 * <b>Description</b><br>
	 * Fetch the rows from the table which match the selection criteria.
	 * 
	 * @param tableName
	 *            The name of the table.
	 * @param columns
	 *            The columns to be return in the cursor.
	 * @param selection
	 *            The criteria the columns must match.
	 * @return The result cursor.
	 */
	public Cursor queryColumns(String tableName, String[] columns,
			String selection) throws SQLException {
		synchronized (this) {
			// Null columns return every column of the table, and a null selection matches every
			// row.
			Cursor mCursor = database.query(tableName, columns,
					selection, null, null, null, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			return mCursor;

		}
	}

	// ---opens the database---
	public AudioCacheDatabase open() throws SQLException {
		// getWritableDatabase creates or migrates the file on first use through the helper's
		// callbacks.
		try {
			database = helper.getWritableDatabase();
		} catch (Error er) {

			// On an Error such as OutOfMemoryError, the heap is collected and finalizers run
			// before one retry; a second failure propagates.
			System.gc();
			System.runFinalization();
			System.gc();
			database = helper.getWritableDatabase();

		} catch (Exception e) {
			// Any other exception gets one immediate retry, whose failure propagates as well.
			database = helper.getWritableDatabase();
		}
		// Returning this lets callers chain getInstance(context).open().
		return this;
	}

	/*
	 * clear values of the given table; the cases fall through, so all the
	 * following tables are cleared as well
	 */
	public void clearTable(int table) {
		// Not synchronized, unlike the row methods. Example: clearTable(5) empties
		// ping_event_table, content_count_table and content_favourite_count_table, while
		// clearTable(0) empties all eight; any value outside 0 to 7 clears nothing.
		switch (table) {
		case 0:

			database.delete("media_consumption_table", null, null);


		case 1:

			database.delete("search_history_table", null, null);


		case 2:

			database.delete("continue_listening_table", null, null);


		case 3:

			database.delete("user_playlist_table", null, null);


		case 4:

			database.delete("cm_event_table", null, null);


		case 5:

			database.delete("ping_event_table", null, null);


		case 6:

			database.delete("content_count_table", null, null);

		case 7:
			database.delete("content_favourite_count_table", null, null);
		}
	}

	// ---closes the database---
	public void close() {
		// The single instance survives this call, so open() must run again before the next read or
		// write.
		helper.close();
	}

	// ---deletes a particular title---
	public boolean deleteAll(String tableName) {
		synchronized (this) {
			// Returns false when the table was already empty, not only when nothing could be
			// removed.
			return database.delete(tableName, null, null) > 0;
		}
	}

	/**
	 * <b>Description</b><br>
	 * Updates rows in the table, according the specified columns with the
	 * specific where clause and where args according to the content
	 * particular for each table.
	 * 
	 * @param tableName
	 *            The tables name to update in.
	 * @param tabPadding
	 *            The columns and their order in the table, the new values
	 *            contain.
	 * @param where
	 *            The where clause to compare the columns with.
	 * @param selection
	 *            The list of values to fill the '?'s with.
	 * @param values
	 *            The new values in the rows.
	 * @return If the operation was successful.
	 */
	public boolean updateRows(String tableName, int tabPadding, String where,
			String[] selection, ContentValues values) {
		// Not synchronized; an error is logged and reported as false, the same result as a where
		// clause that matched no rows.
		boolean result = false;
		try {
			int returnValue = database.update(tableName, values, where,
					selection);
			if (returnValue > 0) {
				result = true;
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return result;
	}

	/**
	 * <b>Description</b><br>
	 * Fetches the first match from the query.
	 * 
	 * @param table
	 *            The table name to query.
	 * @param tabPadding
	 *            The columns and their order the query will return.
	 * @param selection
	 *            The where statement comparator.
	 * @return The cursor to return the matching cursor to be from the query.
	 * @throws SQLException
	 */
	public Cursor queryFirstMatch(String table, int tabPadding, String selection)
			throws SQLException {

		// Any exception is dropped without logging and reported as null, so null here can stand
		// for a missing table or a bad selection.
		synchronized (this) {
			try {
				Cursor mCursor = database.query(table,
						tableColumns[tabPadding], selection, null, null, null,
						null);

				if (mCursor != null) {
					mCursor.moveToFirst();
				}
				return mCursor;
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * We need to create the tables in the database to store the information.
	 */
	private static class AudioCacheDbHelper extends SQLiteOpenHelper {

		/**
		 * Name and version decide which file opens and whether onCreate, onUpgrade or onDowngrade
		 * runs inside getWritableDatabase.
		 */
		AudioCacheDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			// Every statement uses IF NOT EXISTS, so when onUpgrade and onDowngrade rerun this
			// method it only adds tables that are missing or were just dropped.
			database.execSQL(getMediaConsumptionTableSql());
			database.execSQL(CREATE_SEARCH_HISTORY_TABLE);
			database.execSQL(CREATE_CONTINUE_LISTENING_TABLE);
			database.execSQL(CREATE_USER_PLAYLIST_TABLE);
			database.execSQL(CREATE_CM_EVENT_TABLE);
			database.execSQL(CREATE_PING_EVENT_TABLE);
			database.execSQL(CREATE_CONTENT_COUNT_TABLE);
			database.execSQL(CREATE_CONTENT_FAVOURITE_COUNT_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase mDatabase, int oldVersion,
				int newVersion) {
			Logger.logWarning("DbVersion", "old:::" + oldVersion + ":::new::::"
					+ newVersion);
			// Versions before 7 lack trackdetail and state, so existing playlists get an empty
			// trackdetail and the NOT_CACHED state text. A missing table is created whole instead.
			if(oldVersion < 7){

				try{
					mDatabase.execSQL("ALTER TABLE "
							+ "user_playlist_table" + " ADD COLUMN "
							+ tableColumns[3][5] + " TEXT DEFAULT '"
							+ "'");
					mDatabase.execSQL("ALTER TABLE "
							+ "user_playlist_table" + " ADD COLUMN "
							+ tableColumns[3][6] + " TEXT DEFAULT '"
							+ CacheStatus.CacheState.NOT_CACHED.toString()
							+ "'");
				}catch(SQLException e){
					// Any other failure, such as a column that already exists, is only logged.
					if(e.getMessage().contains("no such table"))
					mDatabase.execSQL(CREATE_USER_PLAYLIST_TABLE);
					Logger.logException(e);
				}
			}
				// Existing rows get the upgrade moment in milliseconds as their timestamp text.
				// Example from version 6: the two steps append trackdetail, state and timestamp in
				// that order, so the table then matches tableColumns[3] exactly and keeps its rows
				// at the check below.
				if (oldVersion < 10) {
					try {
						mDatabase.execSQL("ALTER TABLE "
								+ "user_playlist_table"
								+ " ADD COLUMN "
								+ tableColumns[3][7]
								+ " TEXT DEFAULT '"
								+ System.currentTimeMillis()
								+ "'");
					} catch (SQLException e) {
						if(e.getMessage().contains("no such table"))
							mDatabase.execSQL(CREATE_USER_PLAYLIST_TABLE);
						Logger.logException(e);
					}
				}
			// Runs after the migrations, for every table; a mismatching table is dropped here and
			// recreated empty by onCreate below.
			dropTableIfSchemaChanged(mDatabase,"media_consumption_table",0);
			dropTableIfSchemaChanged(mDatabase,"search_history_table",1);
			dropTableIfSchemaChanged(mDatabase,"continue_listening_table",2);
			dropTableIfSchemaChanged(mDatabase,"user_playlist_table",3);
			dropTableIfSchemaChanged(mDatabase,"cm_event_table",4);
			dropTableIfSchemaChanged(mDatabase,"ping_event_table",5);
			dropTableIfSchemaChanged(mDatabase,"content_count_table",6);
			dropTableIfSchemaChanged(mDatabase,"content_favourite_count_table",7);
			onCreate(mDatabase);
		}

		@Override
		public void onDowngrade(SQLiteDatabase mDatabase, int oldVersion,
				int newVersion) {
			Logger.logWarning("DbDownVersion", "old:::" + oldVersion + ":::new::::"
					+ newVersion);
			// Downgrades do no migration, so a table keeps its rows only if its columns still
			// match tableColumns exactly.
			dropTableIfSchemaChanged(mDatabase,"media_consumption_table",0);
			dropTableIfSchemaChanged(mDatabase,"search_history_table",1);
			dropTableIfSchemaChanged(mDatabase,"continue_listening_table",2);
			dropTableIfSchemaChanged(mDatabase,"user_playlist_table",3);
			dropTableIfSchemaChanged(mDatabase,"cm_event_table",4);
			dropTableIfSchemaChanged(mDatabase,"ping_event_table",5);
			dropTableIfSchemaChanged(mDatabase,"content_count_table",6);
			dropTableIfSchemaChanged(mDatabase,"content_favourite_count_table",7);
			onCreate(mDatabase);
		}

		/**
		 * Drops a table if its column names differ from the expected ones,
		 * or if no cursor could be obtained for it.
		 *
		 * @param db database containing the table
		 * @param table table name to check
		 * @param columnNamesIndex index in tableColumns of column names to compare against
		 */
		private void dropTableIfSchemaChanged(SQLiteDatabase db, String table, int columnNamesIndex) {

				try {
					// Column names come back even for an empty table, so LIMIT 1 suffices. A
					// missing table makes rawQuery throw, which is logged, and onCreate then
					// creates it.
					final Cursor cursor = db.rawQuery("SELECT * from " + table + " LIMIT 1", null);

					if (cursor != null) {
						final String[] columnNames = cursor.getColumnNames();

						// Arrays.equals compares names and order, so an extra, missing, renamed or
						// moved column all cause the drop.
						if (!Arrays.equals(columnNames, tableColumns[columnNamesIndex])) {
							db.execSQL("DROP TABLE IF EXISTS " + table);
						}

						cursor.close();

					} else {
						db.execSQL("DROP TABLE IF EXISTS " + table);
					}
				}catch(Exception e){
					Logger.logException(e);
				}

		}
		}


	/**
	 * @return the create statement of the media consumption table
	 */
	static String getMediaConsumptionTableSql() {
		// onCreate reads the media consumption statement through this accessor, while the other
		// tables use their constants directly.
		return CREATE_MEDIA_CONSUMPTION_TABLE;
	}

	/**
	 * Fetches the rows matching the selection, its '?'s filled from selectionArgs.
	 */
	public Cursor queryWithArgs(String table, int tabPadding, String selection,
			String[] selectionArgs, String order) {
		synchronized (this) {
			// '?' marks in selection are bound in order from selectionArgs; failures propagate,
			// and the cursor starts before the first row.
			return database.query(table, tableColumns[tabPadding], selection,
					selectionArgs, null, null, order);
		}
	}

	/**
	 * Deletes the rows matching the where clause, its '?'s filled from whereArgs.
	 */
	public boolean deleteRows(String table, String where, String[] whereArgs) {
		synchronized (this) {
			// Like the other deleteRows, but with bound arguments; true only when a row was
			// removed.
			return database.delete(table, where, whereArgs) > 0;
		}
	}
}
