/*
 * Keeps a separate SQLite database of favorite player names, each with a count of how often it was
 * added. On first open the table is created and seeded with six names. add_favorite_player upserts
 * through the same private statement the seed uses, remove_favorite_player deletes by name, and
 * the cursor lists names with the highest count first. Every method opens the helper's database
 * itself, so no call has to come before another.
 */
package game.sql.sql_database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class Sql_Favorite_Players extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "database_favorite_players";
    private final String TABLE_FAVORITE_PLAYERS = "table_favorite";
    private static final String FAVORITE_PLAYER_NAME = "name";
    private static final String FAVORITE_PLAYER_COUNT = "count";

    Sql_Favorite_Players(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The name is the primary key, so each name has one row, and INSERT OR REPLACE overwrites
        // that row instead of adding a second one.
        final String query = "CREATE TABLE " + TABLE_FAVORITE_PLAYERS + " ( " +
                FAVORITE_PLAYER_COUNT + " INTEGER, " +
                FAVORITE_PLAYER_NAME + " TEXT PRIMARY KEY )";
        db.execSQL(query);
        // The table is empty at this point, so each seeded name starts with count 1.
        add_favorite_player_to_database("Go Seigen", db);
        add_favorite_player_to_database("Lee Sedol", db);
        add_favorite_player_to_database("Takemiya Masaki", db);
        add_favorite_player_to_database("Cho Chikun", db);
        add_favorite_player_to_database("Kong Jie", db);
        add_favorite_player_to_database("Cho Hunhyun", db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }

    void add_favorite_player(final String player) {
        final SQLiteDatabase db = this.getWritableDatabase();
        add_favorite_player_to_database(player, db);
    }

    private void add_favorite_player_to_database(final String player, final SQLiteDatabase db) {
        // Upsert: a new name gets count 1, and a known name gets its old count plus one. For
        // example, adding "Lee Sedol" again after the seed gives count 2. The count is read from
        // the row with exactly this name, the row the key replaces.
        final String add = "INSERT OR REPLACE INTO " + TABLE_FAVORITE_PLAYERS +
                " ( " + FAVORITE_PLAYER_NAME + ", " +
                FAVORITE_PLAYER_COUNT + " ) " +
                "  VALUES ( " +
                " ?, " +
                "COALESCE(( SELECT " + FAVORITE_PLAYER_COUNT + " FROM " + TABLE_FAVORITE_PLAYERS +
                " WHERE " + FAVORITE_PLAYER_NAME + " = ? ) + 1, 1) ); ";
        // The player is bound twice: first for the name column, then for the subquery that reads
        // the old count.
        db.execSQL(add, new Object[]{player, player});
    }

    void remove_favorite_player(final String player) {
        final SQLiteDatabase db = this.getWritableDatabase();
        final String[] args = {player};
        // Rows are matched with LIKE, so % or _ inside the given name act as patterns rather than
        // literal characters.
        db.delete(TABLE_FAVORITE_PLAYERS, FAVORITE_PLAYER_NAME + " LIKE ?", args);
    }

    Cursor get_favorite_players_cursor(final String limit) {
        final SQLiteDatabase db = this.getReadableDatabase();
        // The rowid is aliased to _id, the column Android cursor adapters require. A null limit
        // adds no LIMIT clause.
        return db.query(TABLE_FAVORITE_PLAYERS, new String[]{"_ROWID_ as " + BaseColumns._ID,
                        FAVORITE_PLAYER_NAME + " as " + FAVORITE_PLAYER_NAME,
                        FAVORITE_PLAYER_COUNT + " as " + FAVORITE_PLAYER_COUNT},
                null, null, null, null, FAVORITE_PLAYER_COUNT + " DESC ", limit);
    }
}
