/*
 * Stores game records in four tables (players, game info, positions, and game-id ranges per
 * position) and builds a browsable tree of Board_State nodes from them. An import goes through
 * addTable, which fills a table named with a "new" prefix from semicolon-separated lines.
 * updateAllTables then drops each live table and renames its staging copy, while
 * removeAllNewTables discards the staging copies instead. Browsing starts at position 0 in getRoot
 * or get_root. getBoardState reads a position's children and, for each, counts the game_info rows
 * in its ranges that pass a Sql_Games_Filter. Favorite players live in a separate
 * Sql_Favorite_Players database reached through wrapper methods.
 */
package game.sql.sql_database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.util.Log;

import game.boardstate.Board_State;
import game.boardstate.Board_State_Game;
import game.boardstate.child.Board_State_Child_Game;
import game.boardstate.child.Board_State_Child_Game_String;
import game.boardstate.helper.MoveCheck;
import game.enums.Board_Size;
import game.enums.Setting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Sql_Games extends Sql {

    private static final String TABLE_PLAYER = "player_names";
    private static final String PLAYER_NAME = "player_name";
    private static final String PLAYER_ID = "player_id";

    private static final String TABLE_GAME_INFO = "game_info";
    static final String GAME_INFO_DATE = "game_info_date";
    static final String GAME_INFO_PB_ID = "game_info_pb_id";
    static final String GAME_INFO_PW_ID = "game_info_pw_id";
    static final String GAME_INFO_KOMI = "game_info_komi";
    private static final String GAME_INFO_ID = "game_info_id";
    private static final String GAME_INFO_PB_STR = "game_info_pb_str";
    private static final String GAME_INFO_PW_STR = "game_info_pw_str";
    private static final String GAME_INFO_RESULT = "game_info_result";
    private static final String GAME_INFO_UNIQUE = "game_info_unique";

    private static final String TABLE_POSITIONS = "positions";
    private static final String POSITIONS_ID = "positions_id";
    private static final String POSITIONS_CHILD = "positions_child";
    private static final String POSITIONS_LOCATION = "positions_location";

    private static final String TABLE_GAME_INCLUDED = "game_included";
    private static final String GAME_INCLUDED_POSITION_ID = "positions_id";
    private static final String GAME_INCLUDED_MIN_GAME_ID = "game_info_min_id";
    private static final String GAME_INCLUDED_MAX_GAME_ID = "game_info_max_id";

    /**
     * Tables staged and swapped as a group. The names equal the cases in addTable and the list
     * from getTableList, so a new table must be added in all three places.
     */
    private final String[] ALL_TABLES = {TABLE_PLAYER, TABLE_GAME_INFO, TABLE_POSITIONS,
            TABLE_GAME_INCLUDED};

    private static final String[] PLAYER_COLUMNS = {PLAYER_ID, PLAYER_NAME};
    /**
     * This order is both the field order of each import line and the index order read back in
     * getGameEnd. Index 1 is the date, 2 to 5 are the black id and rank and the white id and rank,
     * 6 is komi, 7 is the result and 8 is the unique blob.
     */
    private static final String[] GAME_INFO_COLUMNS = {GAME_INFO_ID, GAME_INFO_DATE, GAME_INFO_PB_ID,
            GAME_INFO_PB_STR, GAME_INFO_PW_ID, GAME_INFO_PW_STR, GAME_INFO_KOMI,
            GAME_INFO_RESULT, GAME_INFO_UNIQUE};
    private static final String[] POSITIONS_COLUMNS = {POSITIONS_ID, POSITIONS_CHILD, POSITIONS_LOCATION};
    private static final String[] GAME_INCLUDED_COLUMNS = {GAME_INCLUDED_POSITION_ID, GAME_INCLUDED_MIN_GAME_ID, GAME_INCLUDED_MAX_GAME_ID};

    /**
     * Rows inserted by createTable since the last resetCount, summed over every table imported in
     * between.
     */
    private int count;

    /**
     * Format string for the end-of-game comment. getGameEnd fills it with seven arguments in this
     * order: black name, black rank, white name, white rank, date, result, komi.
     */
    private final String comment_text;
    private final Sql_Favorite_Players favorite_players;

    public Sql_Games(final Context context, final String name, final int version,
                     final String comment_text) {
        super(context, name, version);
        // Favorite players go to their own database file, opened by that helper with the same
        // context.
        this.favorite_players = new Sql_Favorite_Players(context);
        this.comment_text = comment_text;
    }

    /**
     * Creates nothing. The live tables appear only when updateAllTables renames staging tables
     * that addTable filled.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldV, final int newV) {
    }


    private void createTablePlayerNames(final InputStream data) throws IOException {
        final SQLiteDatabase db = this.getWritableDatabase();
        final String newTable = "new" + TABLE_PLAYER;
        // Dropping any leftover staging table first means a repeated import starts from an empty
        // table rather than adding to old rows.
        removeTable(newTable, db);
        final String CREATE_NEW_TABLE = "CREATE TABLE " + newTable + " ( " +
                PLAYER_ID + " INTEGER PRIMARY KEY, " +
                PLAYER_NAME + " TEXT )";
        db.execSQL(CREATE_NEW_TABLE);
        createTable(data, newTable, PLAYER_COLUMNS, db);
        // Each import closes the database, so the next call reopens it through
        // getWritableDatabase.
        db.close();
    }

    private void createTableGameInfo(final InputStream data) throws IOException {
        final SQLiteDatabase db = this.getWritableDatabase();
        final String newTable = "new" + TABLE_GAME_INFO;
        removeTable(newTable, db);
        // Ranks, komi and result are stored as integers and decoded by convertRank, convertKomi
        // and convertResult. The unique column holds BigInteger bytes.
        final String CREATE_NEW_TABLE = "CREATE TABLE " + newTable + " ( " +
                GAME_INFO_ID + " INTEGER PRIMARY KEY, " +
                GAME_INFO_DATE + " DATE, " +
                GAME_INFO_PB_ID + " INTEGER, " +
                GAME_INFO_PB_STR + " INTEGER, " +
                GAME_INFO_PW_ID + " INTEGER, " +
                GAME_INFO_PW_STR + " INTEGER, " +
                GAME_INFO_KOMI + " INTEGER, " +
                GAME_INFO_RESULT + " INTEGER, " +
                GAME_INFO_UNIQUE + " BLOB )";
        db.execSQL(CREATE_NEW_TABLE);
        createTable(data, newTable, GAME_INFO_COLUMNS, db);
        db.close();
    }

    private void createTablePositions(final InputStream data) throws IOException {
        final SQLiteDatabase db = this.getWritableDatabase();
        final String newTable = "new" + TABLE_POSITIONS;
        removeTable(newTable, db);
        final String CREATE_NEW_TABLE = "CREATE TABLE " + newTable + " ( " +
                POSITIONS_ID + " INTEGER, " +
                POSITIONS_CHILD + " INTEGER, " +
                POSITIONS_LOCATION + " INTEGER )";
        db.execSQL(CREATE_NEW_TABLE);
        final Random r = new Random();
        // Index names are shared across the whole SQLite database, and the live table keeps its
        // own index until swapNewDatabase drops it. Reusing that name would make IF NOT EXISTS
        // skip creating the staging index. The random suffix, 0 to 9999, varies the name per
        // import.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_position" + r.nextInt(10000) + " ON " + newTable + " ( " + POSITIONS_ID + " )");
        createTable(data, newTable, POSITIONS_COLUMNS, db);
        db.close();
    }

    private void createTableGameIncluded(final InputStream data) throws IOException {
        final SQLiteDatabase db = this.getWritableDatabase();
        final String newTable = "new" + TABLE_GAME_INCLUDED;
        removeTable(newTable, db);
        final String CREATE_NEW_TABLE = "CREATE TABLE " + newTable + " ( " +
                GAME_INCLUDED_POSITION_ID + " INTEGER, " +
                GAME_INCLUDED_MIN_GAME_ID + " INTEGER, " +
                GAME_INCLUDED_MAX_GAME_ID + " INTEGER )";
        db.execSQL(CREATE_NEW_TABLE);
        final Random r = new Random();
        // Same random suffix scheme as the positions index, for the same reason.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_Game_position" + r.nextInt(10000) + " ON " + newTable + " ( " + GAME_INCLUDED_POSITION_ID + " )");
        createTable(data, newTable, GAME_INCLUDED_COLUMNS, db);
        db.close();
    }

    /**
     * In SQLite, DROP TABLE also removes the table's indexes, and IF EXISTS makes a missing table
     * a no-op.
     */
    private void removeTable(final String table, final SQLiteDatabase db) {
        final String DROP_TABLE = "DROP TABLE IF EXISTS " + table;
        db.execSQL(DROP_TABLE);
    }

    @Override
    public void resetCount() {
        this.count = 0;
    }

    @Override
    public void addTable(final String table, final InputStream data) throws IOException {
        // A name outside the four known tables matches no case and leaves the stream unread.
        switch (table) {
            case TABLE_PLAYER:
                createTablePlayerNames(data);
                break;
            case TABLE_POSITIONS:
                createTablePositions(data);
                break;
            case TABLE_GAME_INFO:
                createTableGameInfo(data);
                break;
            case TABLE_GAME_INCLUDED:
                createTableGameIncluded(data);
                break;
        }
    }

    @Override
    public int getCount() {
        return this.count;
    }

    /**
     * The staging table must exist, because the live table is dropped before the rename.
     */
    private void swapNewDatabase(final String table, final SQLiteDatabase db) {
        Log.d("swap", table);
        removeTable(table, db);
        db.execSQL("ALTER TABLE new" + table + " RENAME TO " + table);
    }

    /**
     * Inserts every line of data into the table within one transaction. For PLAYER_COLUMNS the
     * built statement is "insert into newplayer_names ( player_id, player_name ) values (  ?, ?
     * );", and a line such as 7;Some Name binds 7 and Some Name in column order.
     */
    private void createTable(final InputStream data, final String table,
                             final String[] all_columns, final SQLiteDatabase db) throws IOException {
        db.beginTransaction();

        String sql = "insert into " + table + " ( " + all_columns[0];
        String questionMarks = " ) values (  ?";
        for (int x = 1; x < all_columns.length; x++) {
            sql += ", " + all_columns[x];
            questionMarks += ", ?";
        }

        sql += questionMarks + " );";

        final SQLiteStatement insertStatement = db.compileStatement(sql);

        final long time = System.currentTimeMillis();
        try {
            final BufferedReader br = new BufferedReader(new InputStreamReader(data));
            String line;
            while ((line = br.readLine()) != null) {
                // String.split drops trailing empty strings, so a line that ends in an empty field
                // yields too few values and fails the check below.
                final String values[] = line.split(";");
                if (values.length != all_columns.length) {
                    Log.d("import error " + table, "wrong amount of columns!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + line + " " + count);
                    throw new IOException("wrong amount of columns");
                }
                for (int x = 0; x < values.length; x++) {
                    // Only game_info has nine columns, so index 8 is always its unique column. Its
                    // decimal text becomes a BigInteger, and the number's two's-complement bytes
                    // are stored as the blob. Every other field binds as text, and SQLite's
                    // INTEGER affinity turns numeric text into integers.
                    if (x == 8) {
                        final BigInteger locations = new BigInteger(values[x]);
                        insertStatement.bindBlob(x + 1, locations.toByteArray());
                    } else {
                        insertStatement.bindString(x + 1, values[x]);
                    }
                }
                insertStatement.executeInsert();
                // Clearing the bindings lets the one compiled statement be reused for the next
                // line.
                insertStatement.clearBindings();
                this.count++;
            }
            Log.d("import ready " + table, "lines: " + this.count + " time: " + (System.currentTimeMillis() - time));
        } catch (final IOException e) {
            // Nothing of a failed import is committed, and the caller gets the error.
            db.endTransaction();
            throw e;
        }
        // Marking success before endTransaction is what commits, and the single transaction keeps
        // the inserts from each committing on their own.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void updateAllTables(final String name) {
        final SQLiteDatabase db = this.getWritableDatabase();
        // All four staging tables must have been filled by addTable before this runs.
        for (final String aTable : ALL_TABLES) {
            swapNewDatabase(aTable, db);
        }
        // VACUUM rebuilds the database file, giving back the space of the dropped live tables.
        db.execSQL("VACUUM");
        db.close();
    }

    @Override
    public void removeAllNewTables() {
        // Drops the four staging tables and leaves the live tables as they are.
        final SQLiteDatabase db = this.getWritableDatabase();
        for (final String aTable : ALL_TABLES) {
            removeTable("new" + aTable, db);
        }
        db.close();
    }

    @Override
    public String[] getTableList() {
        // The four names addTable accepts, in a new array on each call.
        return new String[]{TABLE_PLAYER, TABLE_GAME_INFO, TABLE_POSITIONS, TABLE_GAME_INCLUDED};
    }

    @Override
    public Setting get_database_version_setting() {
        return Setting.GAMES_VERSION;
    }

    @Override
    public Setting get_database_ready_setting() {
        return Setting.GAMES_READY;
    }

    @Override
    public Setting get_database_up_to_date_setting() {
        return Setting.GAMES_UP_TO_DATE;
    }

    public void addFavoritePlayer(final String player) {
        this.favorite_players.add_favorite_player(player);
    }

    public void remove_favorite_player(final String player) {
        this.favorite_players.remove_favorite_player(player);
    }

    /**
     * A null limit adds no LIMIT clause, so every favorite is returned, highest count first.
     */
    public Cursor get_favorite_players() {
        return favorite_players.get_favorite_players_cursor(null);
    }

    /**
     * Expects the id to exist. On an empty result moveToFirst leaves no current row, and getString
     * throws.
     */
    private String getPlayerName(final int playerID) {
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.query(TABLE_PLAYER,
                new String[]{PLAYER_NAME},
                PLAYER_ID + " = ? ",
                new String[]{String.valueOf(playerID)},
                null, null, null, null);
        cursor.moveToFirst();
        final String ret = cursor.getString(0);
        cursor.close();
        return ret;
    }

    /**
     * Returns the id as text, ready for query arguments. Names are not unique in the schema, so
     * with duplicates the id of one matching row comes back; an unknown name throws, as in
     * getPlayerName.
     */
    private String getPlayerId(final String playerName) {
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor = db.query(TABLE_PLAYER,
                new String[]{PLAYER_ID},
                PLAYER_NAME + " = ? ",
                new String[]{playerName},
                null, null, null, null);
        cursor.moveToFirst();
        final String ret = cursor.getString(0);
        cursor.close();
        return ret;
    }

    public String get_player_id(final String name) {
        return getPlayerId(name);
    }

    public Cursor getPlayersLike(final String search, final String opponent_id) {
        final SQLiteDatabase db = this.getReadableDatabase();
        final Cursor cursor;
        // With an opponent, only players who met that opponent are listed. The first half joins
        // games where the player held black against that white id, the second half the reverse.
        // UNION removes the repeated rows a player with several such games would produce.
        if (!opponent_id.equals("")) {
            final String q = "SELECT A." + PLAYER_ID + " as " + BaseColumns._ID
                    + ", A." + PLAYER_NAME + " as name "
                    + "FROM " + TABLE_PLAYER + " as A "
                    + " INNER JOIN " + TABLE_GAME_INFO + " as B ON A." + PLAYER_ID
                    + " = B." + GAME_INFO_PB_ID + " WHERE A." + PLAYER_NAME + " LIKE ?"
                    + " AND ( B." + GAME_INFO_PW_ID + " = ? ) "
                    + "UNION "
                    + "SELECT A." + PLAYER_ID + " as " + BaseColumns._ID
                    + ", A." + PLAYER_NAME + " as name "
                    + "FROM " + TABLE_PLAYER + " as A "
                    + " INNER JOIN " + TABLE_GAME_INFO + " as B ON A." + PLAYER_ID
                    + " = B." + GAME_INFO_PW_ID + " WHERE A." + PLAYER_NAME + " LIKE ?"
                    + " AND ( B." + GAME_INFO_PB_ID + " = ? ) "
                    + "ORDER by A." + PLAYER_NAME;
            // The search is wrapped in % on both sides, so it matches anywhere in the name; for
            // example "Lee" finds "Lee Sedol". Both halves take the same pair of arguments.
            cursor = db.rawQuery(q, new String[]{"%" + search + "%", opponent_id,
                    "%" + search + "%", opponent_id});
        } else {
            // An empty opponent id lists all players whose names contain the search, sorted by
            // name. Both branches alias their columns to _id and name.
            cursor = db.query(TABLE_PLAYER, new String[]{PLAYER_ID + " as " + BaseColumns._ID,
                            PLAYER_NAME + " as name"},
                    PLAYER_NAME + " LIKE ? ",
                    new String[]{"%" + search + "%"},
                    null, null,
                    PLAYER_NAME + " ASC ", null);
        }
        return cursor;
    }

    @Override
    public Board_State getRoot() {
        // Starts from position id 0 on a new 19x19 MoveCheck, with orientation 0, PASS as location
        // and no parent, using the filter data a new Sql_Games_Filter returns.
        final Sql_Games_Filter.Games_Filter_Data filter
                = new Sql_Games_Filter().get_games_filter_data();
        final MoveCheck board_position
                = new MoveCheck(Board_Size.SIZE_19_19, (byte) 2);
        return this.getBoardState(0, board_position, (byte) 0,
                MoveCheck.PASS, null, filter);
    }

    /**
     * Same root as getRoot, but with the caller's orientation.
     */
    public Board_State_Game get_root(final byte orientation) {
        final Sql_Games_Filter.Games_Filter_Data filter
                = new Sql_Games_Filter().get_games_filter_data();
        final MoveCheck board_position
                = new MoveCheck(Board_Size.SIZE_19_19, (byte) 2);
        return (Board_State_Game) this.getBoardState(0, board_position, orientation, MoveCheck.PASS, null, filter);
    }

    /**
     * Same root, but with a caller-built filter, so the game counts and the end line follow that
     * filter.
     */
    public Board_State_Game get_root(final Sql_Games_Filter.Games_Filter_Data filter) {
        final MoveCheck board_position
                = new MoveCheck(Board_Size.SIZE_19_19, (byte) 2);
        return (Board_State_Game) this.getBoardState(0, board_position, (byte) 0, MoveCheck.PASS, null, filter);
    }


    /**
     * Builds the node for positionId. Children with no game passing the filter are left out. If
     * no children remain, the remaining moves of a game that reached this position are returned as
     * a string line instead.
     */
    public Board_State getBoardState(final int positionId, final MoveCheck board_position,
                                     final byte orientation, final short location, final Board_State parent,
                                     final Sql_Games_Filter.Games_Filter_Data filter) {
        final SQLiteDatabase db = this.getReadableDatabase();

        // Each child node is built with this colour value, and the string line with the other one.
        final byte colour = board_position.getNextActivePlayer();

        final List<Board_State_Child_Game> childList = new ArrayList<>();
        Cursor cursor;
        // Each positions row for this id is one child: column 1 is the child position id and
        // column 2 the board location of the move.
        cursor = db.query(TABLE_POSITIONS, POSITIONS_COLUMNS,
                " " + POSITIONS_ID + " = ?",
                new String[]{String.valueOf(positionId)}, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final int childID = cursor.getInt(1);
                final Data count = getTotalGameAndBlackWin(db, childID, colour, filter);

                // Children with no game passing the filter are dropped. For example, a child whose
                // ranges hold 4 games, none of which match, gets count 0 and is skipped.
                if (count.count > 0) {
                    childList.add(new Board_State_Child_Game(cursor.getInt(2),
                            orientation, colour, this, count.count, count.blackWin,
                            count.playedBy, childID, filter));
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Sorted by Board_State_Child_Game's own ordering.
        Collections.sort(childList);
        String comment = "";
        // The end-of-game data is fetched in two cases. When one child with one game remains, the
        // node shows that game's info comment. When no child remains, the game's moves go on as a
        // string line.
        if ((childList.size() == 1 && childList.get(0).getGameAmount() == 1) || childList.isEmpty()) {
            final Data endgame = getGameEnd(db, positionId, filter);
            comment = endgame.comment;
            if (childList.isEmpty()) {
                // The string child gets the other colour value: 2 becomes 1, and anything else
                // becomes 2.
                final Board_State_Child_Game_String child =
                        new Board_State_Child_Game_String(orientation, MoveCheck.PASS,
                                (byte) ((colour == 2) ? 1 : 2),
                                endgame.positionList, comment, this);
                return child.getBoardState(board_position, location, parent);
            }
        }

        // Otherwise a regular node gets the sorted children, an empty second list, the board
        // layout, the comment and both capture counts.
        return new Board_State_Game(childList, new ArrayList<>(),
                board_position.getNewBoardLayout(), location,
                comment, colour, parent,
                board_position.get_black_capture_count(),
                board_position.get_white_capture_count(), this);
    }

    private Data getTotalGameAndBlackWin(final SQLiteDatabase db, final int positionId, final byte color,
                                         final Sql_Games_Filter.Games_Filter_Data filter) {
        // Sums over every game_included range of the child. Data starts at zero, so a position
        // with no ranges reports count 0.
        final Data ret = new Data();
        final Cursor cursor = db.query(TABLE_GAME_INCLUDED, GAME_INCLUDED_COLUMNS,
                " " + GAME_INCLUDED_POSITION_ID + " = ?",
                new String[]{String.valueOf(positionId)},
                null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                getGameCount(db, cursor.getInt(1), cursor.getInt(2), ret, color, filter);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return ret;
    }

    private void getGameCount(final SQLiteDatabase db, final int minId, final int maxId, final Data data,
                              final byte color, final Sql_Games_Filter.Games_Filter_Data filter) {
        // Aggregates without GROUP BY return one row even when no game matches, and count(*) is
        // then 0. A result value below 10 counts as a black win, matching convertResult.
        String[] columns = {"sum( CASE WHEN " + GAME_INFO_RESULT + " < 10 THEN 1 ELSE 0 END  )",
                "count(*)"};
        if (filter.player_id_1 != null && !filter.player_id_1.isEmpty()) {
            // When a player is chosen, a third column counts games where that player holds the
            // black id if colour is 2, or the white id otherwise.
            final String player = "sum( CASE WHEN " + ((color == 2) ?
                    GAME_INFO_PB_ID : GAME_INFO_PW_ID) + " == " + filter.player_id_1 + " THEN 1 ELSE 0 END  )";
            columns = new String[]{columns[0], columns[1], player};
        }

        // search_filter is appended right after the range test, so it must be empty or begin with
        // its own AND. search_values must fill its placeholders in order, after minId and maxId.
        final String queryString = GAME_INFO_ID + " >= ? AND " + GAME_INFO_ID + " <= ?" + filter.search_filter;
        final List<String> queryList = new ArrayList<>();
        queryList.add(String.valueOf(minId));
        queryList.add(String.valueOf(maxId));
        queryList.addAll(filter.search_values);

        final Cursor cursor = db.query(TABLE_GAME_INFO, columns,
                queryString, queryList.toArray(new String[queryList.size()]), null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            data.addCount(cursor.getInt(1));
            data.addBlackWin(cursor.getInt(0));
            // playedBy can only be switched on, so one range with a game by the player marks the
            // whole child.
            if (filter.player_id_1 != null && !filter.player_id_1.isEmpty() && cursor.getInt(2) > 0) {
                data.setPlayedBy(true);
            }
            cursor.close();
        }
    }

    private Data getGameEnd(final SQLiteDatabase db, final int positionId,
                            final Sql_Games_Filter.Games_Filter_Data filter) {
        final Data ret = new Data();
        // If no range holds a filtered game, the cursor is null and ret keeps empty strings for
        // both the comment and the moves.
        final Cursor cursor = getGameID(db, positionId, filter);
        if (cursor != null) {
            cursor.moveToFirst();
            // Reads the first matching game by GAME_INFO_COLUMNS index: names come from the player
            // ids at 2 and 4, ranks from 3 and 5, then date, result and komi.
            ret.comment = String.format(this.comment_text, getPlayerName(cursor.getInt(2)),
                    convertRank(cursor.getInt(3)),
                    getPlayerName(cursor.getInt(4)),
                    convertRank(cursor.getInt(5)),
                    cursor.getString(1),
                    convertResult(cursor.getInt(7)),
                    convertKomi(cursor.getInt(6)));
            // The blob is turned back into its decimal number, and the first digit is cut off. For
            // example, a stored 1040312 yields "040312", so the digits after the first can begin
            // with 0.
            ret.positionList = new BigInteger(cursor.getBlob(8)).toString().substring(1);
            cursor.close();
        }
        return ret;
    }

    private Cursor getGameID(final SQLiteDatabase db, final int positionId, final Sql_Games_Filter.Games_Filter_Data filter) {
        // Walks the ranges in query order and returns the games of the first range that holds any
        // filtered game. The outer cursor is closed on both exits, and the caller must close the
        // returned cursor.
        Cursor cursor = db.query(TABLE_GAME_INCLUDED, GAME_INCLUDED_COLUMNS,
                " " + GAME_INCLUDED_POSITION_ID + " = ?",
                new String[]{String.valueOf(positionId)}
                , null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final Cursor gameCursor = findSingleReference(db, cursor.getInt(1), cursor.getInt(2), filter);
                if (gameCursor != null) {
                    cursor.close();
                    return gameCursor;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return null;
    }

    private Cursor findSingleReference(final SQLiteDatabase db, final int minId, final int maxId,
                                       final Sql_Games_Filter.Games_Filter_Data filter) {
        final String queryString = GAME_INFO_ID + " >= ? AND " + GAME_INFO_ID + " <= ?" + filter.search_filter;
        final List<String> queryList = new ArrayList<>();
        queryList.add(String.valueOf(minId));
        queryList.add(String.valueOf(maxId));
        queryList.addAll(filter.search_values);

        final Cursor cursor = db.query(TABLE_GAME_INFO, GAME_INFO_COLUMNS,
                queryString, queryList.toArray(new String[queryList.size()]), null, null, null, null);
        // An empty result counts as no result, so a returned cursor always has at least one row.
        return (cursor == null || cursor.getCount() <= 0) ? null : cursor;
    }

    private String convertRank(final int rank) {
        // For example, 125 gives "5p", 103 gives "3d" and 95 gives "5k".
        return (rank > 120) ? rank - 120 + "p" :
                ((rank > 100) ? rank - 100 + "d" : 100 - rank + "k"); //above 120: pro ranks, 101-120: dan ranks, otherwise kyu ranks
    }

    private String convertResult(final int result) {
        String ret;
        if (result < 10) {
            ret = "B+";
        } else {
            ret = "W+";
        }
        // The last digit adds how the game was won: 11 gives "W+R" and 2 gives "B+T", while 0
        // gives plain "B+".
        switch (result % 10) {
            case 1:
                ret += "R"; //r = resign
                break;
            case 2:
                ret += "T"; //t = time loss
                break;
        }
        return ret;
    }

    private String convertKomi(final int komi) {
        String ret;
        // Komi is kept in tenths: 65 gives "6.5" and 60 gives "6". Any last digit other than 5 is
        // dropped, so 63 gives "6".
        ret = String.valueOf(komi / 10);
        if (komi % 10 == 5) {
            ret += ".5";
        }
        return ret;
    }

    @Override
    public void close() {
        // Closes the handle that getWritableDatabase returns, opening the database first if it is
        // closed.
        final SQLiteDatabase db = this.getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Accumulator passed through the range loops. Counts add up across ranges, playedBy can only
     * become true, and positionList and comment stay empty unless getGameEnd finds a game.
     */
    private class Data {

        String positionList = "";
        String comment = "";
        int count = 0;
        int blackWin = 0;
        boolean playedBy = false;

        void addCount(final int add) {
            count += add;
        }

        void addBlackWin(final int add) {
            blackWin += add;
        }

        void setPlayedBy(final boolean set) {
            if (set) {
                playedBy = true;
            }
        }
    }
}
