/*
 * Abstract SQLiteOpenHelper that the game database classes extend. It declares stream import of
 * tables, swap-in or removal of staged tables, an import row counter, the root board state, and
 * the Setting keys that belong to the database.
 */
package game.sql.sql_database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import game.boardstate.Board_State;
import game.enums.Setting;
import game.errors.IllegalPlay;

import java.io.IOException;
import java.io.InputStream;

public abstract class Sql extends SQLiteOpenHelper {
    /**
     * Passes a null cursor factory. The constructor is package-private, so only subclasses in this
     * package can call it.
     */
    Sql(final Context context, final String name, final int version) {
        super(context, name, null, version);
    }

    public abstract Board_State getRoot() throws IllegalPlay;

    public abstract int getCount();

    public abstract void resetCount();

    public abstract void addTable(final String table, final InputStream data) throws IOException;

    public abstract void updateAllTables(final String name);

    public abstract void removeAllNewTables();

    public abstract String[] getTableList();

    public abstract Setting get_database_version_setting();

    public abstract Setting get_database_ready_setting();

    public abstract Setting get_database_up_to_date_setting();
}
