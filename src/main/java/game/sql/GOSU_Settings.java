/*
 * Front for the settings, joseki and games databases, plus their network version check and
 * download. The Context constructor stores the three database helpers and the listener in static
 * fields. Every instance shares them, including one made with the no-argument constructor, so the
 * Context constructor must have run first. check_for_update runs CheckDatabaseVersion, which
 * records per database whether the server has a newer version. update_databases then starts an
 * UpdateDatabase task for each database not marked up to date; the task downloads its tables,
 * rebuilds the database and notifies the listener.
 */
package game.sql;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import game.boardstate.Board_State;
import game.boardstate.Board_State_Game_Guess;
import game.enums.Component;
import game.enums.Setting;
import game.sql.sql_database.Sql;
import game.sql.sql_database.Sql_Games;
import game.sql.sql_database.Sql_Joseki;
import game.sql.sql_database.Sql_Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.solrotec.gosujoseki.R;

public class GOSU_Settings {

    /* ================================================================
     * === Constants ==================================================
     * ============================================================= */

    // === Sql Databases
    private static final String GAMES_PRO_NAME           = "games_pro";
    private static final int    GAMES_PRO_VERSION        = 1;

    // === HTTP
    private static final String WEBSITE                  = "http://joseki-db.example/gosu/index.php";


    /* ================================================================
     * === Class Variables ============================================
     * ============================================================= */

    private static Sql_Settings     settings;
    private static Sql_Joseki       joseki;
    private static Sql_Games     games;

    private static database_update_listener listener;

    /* ================================================================
     * === Constructor ================================================
     * ============================================================= */


    public GOSU_Settings( final Context context, final database_update_listener listener ) {
        // Replaces the shared listener and helpers, so the instance built last this way decides
        // them for all instances.
        GOSU_Settings.listener = listener;
        games = new Sql_Games( context, GAMES_PRO_NAME, GAMES_PRO_VERSION, context.getResources().getString( R.string.comment_games ) );
        joseki = new Sql_Joseki( context );
        settings = new Sql_Settings( context );
    }


    public GOSU_Settings() {

    }


    /* ================================================================
     * === Settings ===================================================
     * ============================================================= */


    /**
     * Function returns the component there the program starts on
     * @return activity
     */
    public Component get_start_component() {
        Component start_component = Component.init( get_setting_long( Setting.START_ACTIVITY ) );
        // A stored start of Play19 is resolved through get_default_play_component, so the
        // configured board size picks the play component.
        if( start_component.equals( Component.Play19 ) ) {
            start_component = get_default_play_component();
        }
        return start_component;
    }


    /**
     * Function returns the play component for the configured board size
     * @return activity
     */
    public Component get_default_play_component() {
        return Component.init( settings.get_setting_long( Setting.PLAY_BOARD_SIZE ) );
    }


    /**
     * Function returns setting
     * @param setting name
     * @return setting value
     */
    public boolean get_setting_boolean(final Setting setting ) {
        return settings.get_setting_boolean( setting );
    }

    /**
     * Function returns setting
     * @param setting name
     * @return setting value
     */
    public long get_setting_long(final Setting setting ) {
        return settings.get_setting_long( setting );
    }



    /* ================================================================
     * === Roots ======================================================
     * ============================================================= */


    /**
     * Function returns the Joseki root node
     * @return Joseki root node
     */
    public Board_State get_joseki_root() {
        return joseki.getRoot();
    }

    /**
     * Function returns the Games root node
     * @return Games (with visit counts) root node
     */
    public Board_State get_games_root() {
        return games.getRoot();
    }


    /**
     * Function returns a new practice (game guess) root node
     * @return practice root node
     */
    public Board_State get_practice_root( final Context context ) {
        // Builds a fresh practice root on every call, passing the shared games and settings
        // helpers and the two localised turn messages.
        return new Board_State_Game_Guess( context, games, settings, context.getResources().getString( R.string.comment_black_to_play ), context.getResources().getString( R.string.comment_white_to_play ) );
    }



    /* ================================================================
     * === Setup ======================================================
     * ============================================================= */


    public void set_setting( final Setting setting, final boolean value ) {
        settings.set_setting( setting, value );
    }


    public void set_setting( final Setting setting, final long value ) {
        settings.set_setting( setting, value );
    }



    /* ================================================================
     * === Versions ===================================================
     * ============================================================= */


    /**
     * Function gives the ready status of databases in usage
     * @return databases ready to use
     */
    public boolean is_database_ready() {
        // Only the joseki flag is read; the ready state of the games database is not part of the
        // answer.
        return settings.get_setting_boolean( Setting.JOSEKI_READY );
    }

    /**
     * Function gives the up to date status of databases in usage
     * @return whether databases has newest version
     */
    public boolean is_database_up_to_date() {
        return settings.get_setting_boolean( Setting.JOSEKI_UP_TO_DATE );
    }


    /**
     * Function updates the joseki and games databases when they are not up to date
     */
    public void update_databases( final Context context ) {
        // Each stale database gets its own task and progress dialog; AsyncTask's default executor
        // runs the tasks one after another.
        if( !settings.get_setting_boolean( Setting.JOSEKI_UP_TO_DATE ) ) {
            updateDatabase( joseki, context, "joseki" );
        }
        if( !settings.get_setting_boolean( Setting.GAMES_UP_TO_DATE ) ) {
            updateDatabase( games, context, "profull" );
        }
    }


    /**
     * Function checks the server for newer database versions
     */
    public void check_for_update( final Context context ) {
        // The results arrive only as stored up-to-date flags and, on failure, as a toast.
        CheckDatabaseVersion checkTask = new CheckDatabaseVersion( context );
        checkTask.execute( WEBSITE );
    }


    /**
     * Function downloads and updates the given database.
     * @param database selected database
     * @param database_name name of database in distant site
     */
    private void updateDatabase( final Sql database, final Context context, final String database_name ) {
        // The task's onPreExecute shows the dialog and its onPostExecute dismisses it;
        // setCancelable(false) keeps the back key from closing it.
        final ProgressDialog progressDialog = new ProgressDialog( context );
        progressDialog.setTitle( "Loading database" );
        progressDialog.setMessage( "This will take a few minutes." );
        progressDialog.setIndeterminate( true );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
        progressDialog.setCancelable( false );
        progressDialog.setCanceledOnTouchOutside( false );
        progressDialog.setMax( 100 );
        final UpdateDatabase downloadTask = new UpdateDatabase( context, progressDialog, database );
        // Requests WEBSITE with ?db= and the name; UpdateDatabase later appends version and file
        // parameters to this same URL.
        downloadTask.execute( WEBSITE + "?db=" + database_name );
        progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
            public void onCancel( DialogInterface dialog ) { downloadTask.cancel( true ); }
        } );
        progressDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( final DialogInterface dialog ) {
            }
        });
    }


    /**
     * Writes the joseki and games up-to-date flags; a false result means a request failed or a
     * version could not be parsed.
     */
    private class CheckDatabaseVersion extends AsyncTask<String, Integer, Boolean> {

        private Context context;


        CheckDatabaseVersion( final Context context ) {
            this.context = context;
        }


        @Override
        protected Boolean doInBackground( final String... sUrl ) {
            try {
                // The first line of the answer is the server's version. A stored version equal or
                // higher marks the database up to date, so stored 3 against server 4 sets the flag
                // to false.
                URL url = new URL( sUrl[ 0 ] + "?db=joseki" );
                HttpURLConnection connection = ( HttpURLConnection ) url.openConnection();
                connection.connect();
                // HTTP OK
                if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                    return false;
                BufferedReader br = new BufferedReader( new InputStreamReader(connection.getInputStream() ) );
                long current_version = settings.get_setting_long( Setting.JOSEKI_VERSION );
                // An empty answer makes readLine return null and parseInt throw
                // NumberFormatException, which is caught below as a failure.
                int  version_new = Integer.parseInt(br.readLine());
                settings.set_setting( Setting.JOSEKI_UP_TO_DATE, current_version >= version_new );
                connection.disconnect();

                // Games are checked only when the joseki request succeeded; an early false leaves
                // the games flag as it was.
                url = new URL( sUrl[ 0 ] + "?db=profull" );
                connection = ( HttpURLConnection ) url.openConnection();
                connection.connect();
                // HTTP OK
                if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                    return false;
                br = new BufferedReader( new InputStreamReader(connection.getInputStream() ) );
                current_version = settings.get_setting_long( Setting.GAMES_VERSION );
                version_new  = Integer.parseInt(br.readLine());
                settings.set_setting( Setting.GAMES_UP_TO_DATE, current_version >= version_new );
                connection.disconnect();

            } catch ( NumberFormatException | IOException e ) {
                return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute( final Boolean result ) {
            // onPostExecute runs on the UI thread, where the toast can be shown.
            if( !result ) {
                Toast.makeText(context, "Error checking database version." , Toast.LENGTH_LONG).show();
            }

        }

    }


    /**
     * Update database in background task
     */
    private class UpdateDatabase extends AsyncTask<String, Integer, String> {


        private Context         context;            // context
        /**
         * Held from onPreExecute until onPostExecute releases it.
         */
        private PowerManager.WakeLock mWakeLock;
        private ProgressDialog  progressDialog;     // dialog
        private Sql             database;           // database
        /**
         * The progress poller from startShowProgress; every path out of doInBackground interrupts
         * it so that it stops polling.
         */
        private Thread          thread;             // thread monitor


        UpdateDatabase( final Context context, final ProgressDialog progressDialog, final Sql database ) {
            this.context = context;
            this.database = database;
            this.progressDialog = progressDialog;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user presses the power button during download
            final PowerManager pm = ( PowerManager ) context.getSystemService( Context.POWER_SERVICE );
            mWakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, getClass().getName() );
            mWakeLock.acquire();
            progressDialog.show();
        }


        @Override
        protected String doInBackground( final String... sUrl ) {
            // The counter is reset before the poller starts, so published progress counts only
            // rows from this download.
            database.resetCount();
            startShowProgress();
            HttpURLConnection connection;
            try {
                // Getting version and size
                URL url = new URL( sUrl[ 0 ] );
                connection = ( HttpURLConnection ) url.openConnection();
                connection.connect();
                // HTTP OK
                if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
                    thread.interrupt();
                    Log.d( "err", "Download error: Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage() );
                    return "Download error: Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                // read buffer
                BufferedReader br = new BufferedReader( new InputStreamReader(connection.getInputStream() ) );
                // The first request returns two lines: the new version and the total size. The
                // size is published negated so onProgressUpdate can tell it from a row count; 5000
                // arrives as -5000 and becomes the dialog's maximum.
                String newVersion =  br.readLine();
                String url_str = sUrl[ 0 ] + "&version=" + newVersion;
                publishProgress( - Integer.parseInt( br.readLine()) );
                br.close();

                // Downloading file(s)
                for ( final String table: database.getTableList() )
                    database.addTable( table, downloadDatabaseFile( url_str, table ) );

                // optimising database
                thread.interrupt();
                // -1 tells onProgressUpdate to switch the dialog to the indeterminate optimizing
                // state.
                publishProgress( -1 );
                // The ready flag is cleared while updateAllTables rebuilds the tables. It is set
                // again only after the version and up-to-date flags are stored, so an exception in
                // between leaves the database marked not ready.
                settings.set_setting( database.get_database_ready_setting(), false );
                database.updateAllTables( newVersion );
                settings.set_setting( database.get_database_version_setting(), Integer.parseInt( newVersion ) );
                settings.set_setting( database.get_database_up_to_date_setting(), true );
                settings.set_setting( database.get_database_ready_setting(), true );

            } catch ( final NumberFormatException e ) {
                thread.interrupt();
                return "Number parse error: " + e.toString();
            } catch ( final Exception e ) {
                thread.interrupt();
                return "Download error: " + e.toString();
            }
            // Reached only on success; the early return and the catch blocks skip disconnect.
            connection.disconnect();
            return "Database update successful";
        }


        @Override
        protected void onProgressUpdate( final Integer... progress ) {
            super.onProgressUpdate( progress );
            // progress
            if ( progress[ 0 ] >= 0 ) {
                progressDialog.setProgress( progress[ 0 ] );
            }
            // optimizing
            else if ( progress[ 0 ] == -1 ) {
                progressDialog.setIndeterminate( true );
                progressDialog.setTitle( "Optimizing database" );
            }
            // max
            else if ( progress[ 0 ] < -1 ) {
                // Any value below -1 is a negated size. A size of exactly 1 would arrive as -1 and
                // be read as the optimizing signal, and a size of 0 as progress 0.
                progressDialog.setMax( - progress[ 0 ] );
                progressDialog.setIndeterminate( false );
            }
        }


        @Override
        protected void onPostExecute( final String result ) {
            // Runs on the UI thread after success and failure alike, so the lock is released, the
            // dialog closed, new tables removed and the listener notified whatever the result
            // string says.
            mWakeLock.release();
            progressDialog.dismiss();
            Toast.makeText( context, result, Toast.LENGTH_LONG ).show();
            database.removeAllNewTables();
            // Uses the static listener, that is, the one given to the most recent Context
            // constructor.
            listener.database_updated();
        }


        private InputStream downloadDatabaseFile( final String url, final String table ) throws IOException {
            // Each table comes from the versioned URL plus &file= and the table name; a non-200
            // answer throws IOException, which doInBackground reports as a download error.
            URL download_url = new URL( url + "&file=" + table );
            final HttpURLConnection connection = ( HttpURLConnection ) download_url.openConnection();
            connection.connect();
            // HTTP OK
            if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK )
                throw new IOException( "no file");
            // The open stream goes to the caller and is read by database.addTable; this connection
            // is not disconnected here.
            return connection.getInputStream();
        }


        /* Thread: every 500 ms the insert count of the database is published as progress,
         * until the thread is interrupted
         */
        private void startShowProgress() {
            // running turns false only when an interrupt hits sleep. An interrupt during
            // publishProgress leaves the interrupt flag set, so the next sleep throws at once and
            // the loop still ends.
            thread = new Thread(){
                private boolean running = true;
                public void run() {
                    while ( running ) {
                        try {
                            sleep( 500L );
                            // Each count reaches onProgressUpdate on the UI thread as the dialog's
                            // current progress.
                            publishProgress( database.getCount() );
                        } catch ( final InterruptedException e ) {
                            running = false;
                        }
                    }
                }
            };
            thread.start();
        }


    }



    public interface database_update_listener {
        /**
         * Called once per UpdateDatabase task, from onPostExecute on the UI thread, after success
         * or failure.
         */
        void database_updated();
    }


}
