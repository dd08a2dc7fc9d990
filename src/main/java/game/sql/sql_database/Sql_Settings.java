/*
 * Stores app settings as text key/value rows in a small SQLite table. The table is seeded on first
 * creation with the default of every Setting constant. Typed accessors take a Setting, look up its
 * name and go through the private string getters and setters. Booleans are kept as "1" and "0",
 * and longs as decimal text.
 */
package game.sql.sql_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import game.enums.Setting;

public class Sql_Settings extends SQLiteOpenHelper {

    // option settings
    public static final String TRUE = "1";
    public static final String FALSE = "0";
    // Database version
    private static final int DATABASE_VERSION = 1;
    // Database name
    private static final String DATABASE_NAME = "database_setting";
    // Setting table name
    private static final String TABLE_SETTING = "AppData";
    // Setting Table Columns names
    private static final String SETTING_ID = "_id";
    private static final String SETTING_VALUE = "value";
    private static final String[] SETTING_COLUMNS = { SETTING_ID, SETTING_VALUE } ;


    private void createSettingsTable(SQLiteDatabase db) {
        String CREATE_NEW_TABLE = "CREATE TABLE " + TABLE_SETTING + " ( "
                + SETTING_ID + " TEXT PRIMARY KEY, "
                + SETTING_VALUE + " TEXT" + " )";
        db.execSQL(CREATE_NEW_TABLE);
    }

    public Sql_Settings(Context context) { super(context, DATABASE_NAME, null, DATABASE_VERSION); }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createSettingsTable(db);
        // insert default settings
        for( Setting setting : Setting.values() ) {
            // onCreate runs only when the database file does not yet exist, so these defaults are
            // written once and never overwrite values saved later.
            initialize_setting( db, setting );
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }


    public boolean get_setting_boolean(Setting setting) { return getSettingBoolean( setting.get_setting_name() ); }
    /**
     * Long.decode parses the stored text, so "3" gives 3. The key must have a row, because a
     * missing key yields an empty string, which Long.decode rejects with NumberFormatException.
     */
    public long get_setting_long(Setting setting) { return Long.decode( getSetting( setting.get_setting_name() ) ); }
    public void set_setting(Setting setting, boolean value) { setSetting( setting.get_setting_name(), value ); }
    public void set_setting(Setting setting, long value) { setSetting( setting.get_setting_name(), String.valueOf( value ) ); }

    @Override
    public void close() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    private String getSetting(String key) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_SETTING, SETTING_COLUMNS, " _id = ?", new String[] { key }, null, null, null, null);

        String setting = "";
        // A missing key is logged and returned as an empty string rather than null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            setting = cursor.getString(1);
        } else {
            Log.d("error finding", key);
        }
        if (cursor != null) cursor.close();
        return setting;
    }

    /**
     * Only the exact text "1" is true; "0", an empty result from a missing key, or any other text
     * reads as false.
     */
    private Boolean getSettingBoolean(String key) { return getSetting(key).equals("1"); }

    private void setSetting(String key, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(SETTING_ID, key);
        row.put(SETTING_VALUE, value);
        // CONFLICT_REPLACE makes this an upsert: an existing row with the same _id is replaced,
        // otherwise a new row is inserted.
        db.insertWithOnConflict(TABLE_SETTING, SETTING_ID, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void setSetting(String key, boolean value) { setSetting(key, value ? TRUE : FALSE); }

    private void initialize_setting(SQLiteDatabase db, Setting setting) {
        ContentValues row = new ContentValues();
        row.put(SETTING_ID, setting.get_setting_name());
        row.put(SETTING_VALUE, setting.get_default_value());
        db.insertWithOnConflict(TABLE_SETTING, SETTING_ID, row, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
