/*
 * Keeps the joseki data in its own SQLite database and fills it from a text stream, one row per
 * line. A download goes through addTable, which builds a table named "newjoseki" beside the live
 * one. updateAllTables then drops "joseki" and renames the new table into its place, while
 * removeAllNewTables throws a staged table away. getChildren reads one row's text by id, and
 * getRoot passes this object to the root joseki state it builds. The count field numbers the rows
 * and carries over between inserts until resetCount clears it.
 */
package game.sql.sql_database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import game.boardstate.Board_State;
import game.boardstate.child.Board_State_Child_Joseki;
import game.boardstate.helper.MoveCheck;
import game.enums.Board_Size;
import game.enums.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Sql_Joseki extends Sql {
	
	// Database version
	private static final int DATABASE_VERSION = 1;
	// Database name
	private static final String DATABASE_NAME = "database_joseki";

    // All Static variables
    // Table
    private static final String TABLE_JOSEKI = "joseki";
    // Joseki Table Columns names
    private static final String JOSEKI_ID = "id";
    private static final String JOSEKI_LINE = "line";
    private static final String[] JOSEKI_COLUMNS = { JOSEKI_ID, JOSEKI_LINE };


    private static final String[] JOSEKI_TABLES = {TABLE_JOSEKI};
    /**
     * Next row id and the number of rows written so far; createTable never resets it, so a second
     * stream continues numbering from where the first ended unless resetCount runs in between.
     */
    private int count;


    public Sql_Joseki(Context context) { super(context, DATABASE_NAME, DATABASE_VERSION); }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) { }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    // Create Joseki database table
    private void createTableJoseki(InputStream dataFile) throws IOException {
        SQLiteDatabase db = this.getWritableDatabase();
        String newTable = "new" + TABLE_JOSEKI;
        // Dropping first lets a retried download start from an empty staging table instead of
        // failing on CREATE TABLE.
        this.removeTable(db, newTable);
        String CREATE_NEW_TABLE = "CREATE TABLE " + newTable + " ( "
                + JOSEKI_ID + " INTEGER PRIMARY KEY, "
                + JOSEKI_LINE + " TEXT" + " )";
        db.execSQL(CREATE_NEW_TABLE);
        // Rows go into the staging table, so the live joseki table stays readable until
        // updateAllTables swaps it in.
        createTable(db, dataFile, newTable, JOSEKI_COLUMNS);
        // closing database
        db.close();
    }

    // creates new table with data
    private void createTable(SQLiteDatabase db, InputStream dataFile, String tableName, String[] tableColumns) throws IOException {
        // create prepared statement to insert data
        db.beginTransaction(); // for speedup
        // For the joseki columns this builds "insert into newjoseki ( id, line ) values (  ?, ?
        // );". The loop below binds only parameters 1 and 2, so the column array must have exactly
        // two entries with the numeric id first.
        String sql = "insert into " + tableName + " ( " + tableColumns[0];
        String questionMarks = " ) values (  ?";
        for(int x = 1; x < tableColumns.length; x++) {
            sql += ", " + tableColumns[x];
            questionMarks += ", ?";
        }
        sql += questionMarks + " );";
        SQLiteStatement insertStatement = db.compileStatement(sql);
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(dataFile));
            String line;
            while( (line = br.readLine()) != null) {
                // Each line becomes one row: with count at 0, the first three lines get ids 0, 1
                // and 2.
                insertStatement.bindLong(1, count);
                insertStatement.bindString(2, line);
                insertStatement.executeInsert();
                insertStatement.clearBindings();
                count++;
            }
        } catch (IOException e) {
            // Nothing of a failed download is committed, and the caller gets the error.
            db.endTransaction();
            throw e;
        }
        // The transaction is marked successful only after every line is read, so ending it commits
        // all rows together.
        db.setTransactionSuccessful(); // for speedup
        db.endTransaction(); // for speedup
    }

    // Drop table if it exists
    private void removeTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    @Override
    public void resetCount() { count = 0; }

    @Override
    public void addTable(String tableName, InputStream dataFile) throws IOException {
        // Any other table name is ignored and its stream is left unread.
        if (tableName.equals(TABLE_JOSEKI)) {
            createTableJoseki(dataFile);
        }
    }

    @Override
    public int getCount() { return count; }

    // swap a newly downloaded table into the database
    private void swapNewDatabase(SQLiteDatabase db, String tableName) {
        // The live table is dropped before the rename because the rename target must not already
        // exist.
        removeTable(db, tableName);
        String sql = "ALTER TABLE new" + tableName + " RENAME TO " + tableName;
        db.execSQL(sql);
    }

    // swap all new downloaded tables into the database
    @Override
    public void updateAllTables(String version) {
        SQLiteDatabase db = this.getWritableDatabase();
        swapNewDatabase(db, TABLE_JOSEKI);
        db.execSQL( "VACUUM" ); // defragment database after deletion of tables
        // closing database
        db.close();
    }

    // remove all newly downloaded tables from the database
    @Override
    public void removeAllNewTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        removeTable(db, "new" + TABLE_JOSEKI);
        // closing database
        db.close();
    }

    @Override
    public String[] getTableList() { return JOSEKI_TABLES; }

    @Override
    public Setting get_database_version_setting() { return Setting.JOSEKI_VERSION; }

    @Override
    public Setting get_database_ready_setting() { return Setting.JOSEKI_READY; }

    @Override
    public Setting get_database_up_to_date_setting() { return Setting.JOSEKI_UP_TO_DATE; }

    @Override
    public Board_State getRoot() {
        Board_State_Child_Joseki root = new Board_State_Child_Joseki((byte) 0, MoveCheck.PASS, (byte) 1, this, 0, "");
        MoveCheck board_position =  new MoveCheck( Board_Size.SIZE_19_19, (byte) 2 );
        return root.getBoardState(board_position, MoveCheck.PASS, null);
    }

    public String getChildren(int positionID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String data = "";
        try {
            // The line column is index 1 in JOSEKI_COLUMNS; a missing id or a query error gives an
            // empty string rather than an exception.
            Cursor cursor = db.query(TABLE_JOSEKI, JOSEKI_COLUMNS, " id = ?", new String[]{String.valueOf(positionID)}, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getColumnCount() >= 1) {
                    data = cursor.getString(1);
                }
                cursor.close();
            }
        }catch(SQLiteException e) { data = ""; }
        return data;
    }

    @Override
    public void close() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
