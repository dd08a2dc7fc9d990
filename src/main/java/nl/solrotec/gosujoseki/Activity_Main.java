/*
 * Hosts the app's board screens inside a navigation drawer and wires them to the stored settings
 * and the database download. onCreate opens GOSU_Settings and shows the start component. It then
 * decides whether to download the databases or check for updates. Drawer selections and the back
 * key swap Fragment_Board instances, recording each in a Fragment_Manager history. The settings
 * dialog writes each change straight to GOSU_Settings, and menu entries are enabled from the READY
 * settings and addressed by fixed positions.
 */
package nl.solrotec.gosujoseki;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import game.enums.Component;
import game.enums.Setting;
import game.sql.GOSU_Settings;

public class Activity_Main extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Fragment_Board.Fragment_Board_Listener {

    private DrawerLayout navigation_menu;
    private Menu menu;

    private GOSU_Settings db;
    private Fragment_Board active_fragment;
    private Fragment_Manager history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NavigationView navigationView = findViewById(R.id.frame_menu);
        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();
        navigation_menu = findViewById(R.id.frame_main);

        // The callback runs whenever GOSU_Settings invokes it: it makes Joseki the start screen
        // and refreshes which menu entries are enabled. set_menu_items is also called right away
        // for the state at start-up.
        db = new GOSU_Settings(this, () -> {
            db.set_setting(Setting.START_ACTIVITY, Component.Joseki.get_id());
            this.set_menu_items();
        });
        this.set_menu_items();
        history = new Fragment_Manager();

        Component type = db.get_start_component();
        start_fragment(type);
        set_active_menu_item(type);

        // A database that is not ready is downloaded, with the tutorial shown afterwards. A ready
        // database that reports up to date is only checked for updates, and only when a connection
        // exists.
        if( !db.is_database_ready() ) {
            update_database( Activity_Main.this, true );
        } else if( db.is_database_up_to_date() && has_internet_connection( Activity_Main.this ) ) {
            db.check_for_update( Activity_Main.this );
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        navigation_menu.closeDrawer(Gravity.START);
        switch( item.getItemId() ) {
            case R.id.menu_games:
                start_fragment(Component.Games);
                break;
            case R.id.menu_joseki:
                start_fragment(Component.Joseki);
                break;
            case R.id.menu_play:
                start_fragment(db.get_default_play_component());
                break;
            case R.id.menu_practice:
                start_fragment(Component.Practice);
                break;
            case R.id.menu_save:
                // Saving acts on the fragment currently shown and leaves the history unchanged.
                active_fragment.save_to_sgf(this);
                break;
            case R.id.menu_setting:
                show_settings_dialog();
                break;
            case R.id.menu_tutorial:
                show_tutorial(this);
                break;
            default:
                break;
        }
        // Returning true marks the item as handled in every case, unknown ids included.
        return true;
    }

    @Override
    public void open_menu() {
        navigation_menu.openDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        // The previous component sets the checked menu entry, and the previous fragment becomes
        // active again; with no earlier entry the activity ends.
        if( history.has_previous() ) {
            set_active_menu_item(history.previous_component());
            active_fragment = history.previous_fragment();
            set_fragment();
        } else {
            finish();
        }
    }

    private void set_active_menu_item(Component type) {
        // Positions follow the drawer menu order: 0 play, 1 joseki, 2 games, 3 practice, with all
        // three play sizes checking entry 0. set_menu_items relies on the same positions.
        switch( type ) {
            case Joseki :
                menu.getItem(1).setChecked(true);
                break;
            case Games :
                menu.getItem(2).setChecked(true);
                break;
            case Practice :
                menu.getItem(3).setChecked(true);
                break;
            case Play9 :
            case Play13 :
            case Play19 :
                menu.getItem(0).setChecked(true);
                break;
            default :
                break;
        }
    }

    private void start_fragment( Component type) {
        // Each selection creates a fresh fragment and adds it to history, so returning to a screen
        // through the menu does not reuse the earlier instance.
        active_fragment = Fragment_Board.create_new( type );
        history.add_fragment( type, active_fragment );
        set_fragment();
    }

    private void set_fragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment occupies frame_content, so only one board fragment is
        // shown at a time.
        ft.replace(R.id.frame_content, active_fragment);
        ft.commit();
    }

    private void show_tutorial(Context context) {
        Intent intent = new Intent(context, Activity_Tutorial.class);
        startActivity(intent);
        // The tutorial counts as seen as soon as its activity is launched.
        db.set_setting(Setting.TUTORIAL_SEEN, true);
    }

    /* show dialog with app settings */
    private void show_settings_dialog() {
        final AppCompatDialog dialog = new AppCompatDialog(this, R.style.Theme_App_AppCompatDialogStyle);
        dialog.setContentView(R.layout.dialog_setting);
        dialog.setTitle(this.getResources().getString(R.string.menu_settings));

        CheckBox show_coordinate_box = dialog.findViewById( R.id.setting_check_coordinate );
        if( show_coordinate_box != null ) {
            show_coordinate_box.setChecked( db.get_setting_boolean(Setting.SHOW_COORDINATE) );
            // Each listener stores the new value at once. Coordinates, the history slider and
            // history length also call board_settings_changed on the current fragment, while night
            // mode is only stored.
            show_coordinate_box.setOnCheckedChangeListener( (compoundButton, checked) -> {
                db.set_setting( Setting.SHOW_COORDINATE, checked );
                active_fragment.board_settings_changed();
            } );
        }

        CheckBox long_click_box = dialog.findViewById( R.id.setting_check_long_click );
        if( long_click_box != null ) {
            long_click_box.setChecked( db.get_setting_boolean(Setting.SHOW_HISTORY_SLIDER) );
            long_click_box.setOnCheckedChangeListener( (compoundButton, checked) -> {
                db.set_setting( Setting.SHOW_HISTORY_SLIDER, checked );
                active_fragment.board_settings_changed();
            } );
        }

        CheckBox night_box = dialog.findViewById( R.id.setting_check_night );
        if( night_box != null ) {
            night_box.setChecked( db.get_setting_boolean(Setting.NIGHT_MODE) );
            night_box.setOnCheckedChangeListener( (compoundButton, checked) -> {
                db.set_setting( Setting.NIGHT_MODE, checked );
            } );
        }

        Spinner startup_spinner = dialog.findViewById( R.id.setting_spinner_startup );
        if( startup_spinner != null ) {
            // The startup choice can be edited only once the database is ready. The spinner
            // position is stored as START_ACTIVITY and read back as the selection, so list
            // positions and stored values are the same numbers.
            if( db.is_database_ready() ) {
                startup_spinner.setSelection((int)db.get_setting_long(Setting.START_ACTIVITY));
                startup_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        db.set_setting(Setting.START_ACTIVITY, position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            } else {
                startup_spinner.setEnabled( false );
                startup_spinner.setClickable( false );
            }
        }

        Spinner history_spinner = dialog.findViewById( R.id.setting_spinner_history );
        if( history_spinner != null ) {
            // The stored history length is one more than the spinner position: a stored 3 selects
            // position 2, and picking position 0 stores 1.
            history_spinner.setSelection((int)db.get_setting_long(Setting.VISIBLE_HISTORY) - 1);
            history_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    db.set_setting(Setting.VISIBLE_HISTORY, position + 1);
                    active_fragment.board_settings_changed();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) { }
            });
        }

        Button update_button = dialog.findViewById( R.id.button_update_database );
        if( update_button != null ) {
            // Manual update is offered only while the databases are not up to date, and the dialog
            // is dismissed before the download starts.
            update_button.setEnabled( !db.is_database_up_to_date() );
            update_button.setOnClickListener( v -> {
                dialog.dismiss();
                update_database( Activity_Main.this, false );
            } );
        }

        dialog.show();
    }

    /* enable or disable menu items */
    private void set_menu_items() {
        menu.getItem(1).setEnabled(db.get_setting_boolean(Setting.JOSEKI_READY));
        menu.getItem(2).setEnabled(db.get_setting_boolean(Setting.GAMES_READY));
        // Practice is enabled by the same GAMES_READY flag as games.
        menu.getItem(3).setEnabled(db.get_setting_boolean(Setting.GAMES_READY));
    }

    /* update databases from internet */
    private void update_database(Context context, boolean show_tutorial) {
        // check internet connection
        if( has_internet_connection( context ) ) {
            // check for metered internet connection
            if( has_wifi_connection( context ) ) {
                // On Wi-Fi the download starts at once. Another connection first goes through a
                // data-cost warning, and no connection shows an informational dialog. In both
                // dialogs the buttons show the tutorial afterwards when show_tutorial is set.
                db.update_databases( context );
                if( show_tutorial )
                    show_tutorial( context );
            } else { // continue over data connection
                show_no_wifi_dialog( context, show_tutorial );
            }
        } else { // no connection
            show_no_internet_dialog( context, show_tutorial );
        }
    }

    /* show dialog to warn user about data cost of internet connection */
    private void show_no_wifi_dialog(Context context, boolean show_tutorial) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this, R.style.Theme_App_AppCompatAlertDialogStyle );
        alertDialogBuilder.setTitle( this.getResources().getString(
                R.string.dialog_data_warning
        ) );
        alertDialogBuilder.setMessage( this.getResources().getString(
                R.string.dialog_wifi_explanation
        ) );
        // The dialog is cancelable, so the back key closes it without running either button
        // handler; then neither the download nor the tutorial follows.
        alertDialogBuilder.setCancelable( true )
                .setNegativeButton( this.getResources().getString( R.string.button_text_cancel ),
                        (dialog, which) -> {
                            if( show_tutorial )
                                show_tutorial( context );
                        } )
                .setPositiveButton( this.getResources().getString( R.string.button_text_continue ),
                        (dialog, id) -> {
                            db.update_databases( context );
                            if( show_tutorial )
                                show_tutorial( context );
                        } );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /* show dialog telling user there is no internet connection */
    private void show_no_internet_dialog( Context context, boolean show_tutorial) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this,
                R.style.Theme_App_AppCompatAlertDialogStyle );
        alertDialogBuilder.setTitle( this.getResources().getString(
                R.string.dialog_no_internet_title
        ) );
        // Not cancelable, so OK is the only way to close the dialog, which keeps the tutorial step
        // from being skipped.
        alertDialogBuilder.setCancelable( false )
                .setPositiveButton( this.getResources().getString( R.string.button_text_ok ),
                        (dialog, id) -> {
                            if( show_tutorial )
                                show_tutorial( context );
                        } );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private boolean has_internet_connection( Context context ) {
        boolean connected = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // check is network capable of internet connection
        if (cm != null) {
            // isConnectedOrConnecting also counts a network that is still connecting as connected.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // check that the network is connected to the internet
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                connected = true;
            }
        }
        return connected;
    }

    private boolean has_wifi_connection( Context context ) {
        boolean is_wifi = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // check is network capable of internet connection
        if (cm != null) {
            // Only TYPE_WIFI counts; mobile data, ethernet or any other type is treated as metered
            // and leads to the warning dialog.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // check for unmetered (wifi) connection
            is_wifi = netInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return is_wifi;
    }
}
