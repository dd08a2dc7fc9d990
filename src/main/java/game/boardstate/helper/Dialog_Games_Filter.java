/*
 * Dialog for narrowing the game database by two players, their colours, a komi range and a year
 * range. Every change to a spinner, a player search or the colour buttons is written into one
 * Sql_Games_Filter. At once a new root is queried from Sql_Games, and its game count is shown. The
 * Show button is disabled while that count is 0. Pressing Show hands the last queried root to the
 * listener, stores this dialog on that root and closes the dialog. The filter and new_root are the
 * state shared by all handlers.
 */
package game.boardstate.helper;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ResourceCursorAdapter;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import game.Board;
import game.boardstate.Board_State_Game;
import game.enums.Board_Size;
import game.sql.sql_database.Sql_Games;
import game.sql.sql_database.Sql_Games_Filter;

import nl.solrotec.gosujoseki.R;

public class Dialog_Games_Filter implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
  private final Sql_Games_Filter filter = new Sql_Games_Filter();
  private final View main;
  private final Sql_Games games_database;
  private final AppCompatDialog filter_dialog;
  private final Board.Game_Play_Listener callback_listener;
  private final Board_Size board_size;
  private final String player;
  private final String black;
  private final String white;
  private final int colour_red;
  /**
   * Starts as the state passed in and is replaced by each query, so Show always delivers the
   * result of the latest filter change.
   */
  private Board_State_Game new_root;

  public Dialog_Games_Filter(
      final Context context,
      final Sql_Games games_database,
      final Board.Game_Play_Listener callback_listener,
      final Board_State_Game current,
      final Board_Size board_size)
  {
    super();
    this.new_root = current;
    this.board_size = board_size;
    this.games_database = games_database;
    this.callback_listener = callback_listener;
    this.player = context.getResources().getString(R.string.dialog_filter_button_text_player);
    this.black = context.getResources().getString(R.string.comment_play_black);
    this.white = context.getResources().getString(R.string.comment_play_white);
    this.colour_red = ContextCompat.getColor(context, R.color.color_warning_red);

    this.filter_dialog = new AppCompatDialog(context, R.style.Theme_App_AppCompatDialogStyle);
    this.filter_dialog.setContentView(R.layout.dialog_filter);
    this.filter_dialog.setTitle(context.getResources().getString(R.string.dialog_filter_title));
    this.main = this.filter_dialog.findViewById(R.id.main);

    final SearchView search_view_one = this.filter_dialog.findViewById(R.id.player_one_search);
    // The last argument is the player slot, 1 or 2, used to set that slot's player in the filter.
    this.set_search_view(context, search_view_one, 1);
    final SearchView search_view_two = this.filter_dialog.findViewById(R.id.player_two_search);
    this.set_search_view(context, search_view_two, 2);

    // Komi and year spinners use the opposite ends of their item lists for the min and max boxes.
    final Spinner komi_min_spinner = this.filter_dialog.findViewById(R.id.komi_min);
    this.set_spinner(komi_min_spinner, false);
    final Spinner komi_max_spinner = this.filter_dialog.findViewById(R.id.komi_max);
    this.set_spinner(komi_max_spinner, true);

    final Spinner year_min_spinner = this.filter_dialog.findViewById(R.id.year_min);
    this.set_spinner(year_min_spinner, false);
    final Spinner year_max_spinner = this.filter_dialog.findViewById(R.id.year_max);
    this.set_spinner(year_max_spinner, true);

    final Button button_player_one = this.filter_dialog.findViewById(R.id.player_one_text);
    if (button_player_one != null)
      button_player_one.setOnClickListener(this);
    final Button button_player_two = this.filter_dialog.findViewById(R.id.player_two_text);
    if (button_player_two != null)
      button_player_two.setOnClickListener(this);

    final Button button_show = this.filter_dialog.findViewById(R.id.button_show_games);
    if (button_show != null)
      button_show.setOnClickListener(this);
  }

  public void show()
  {
    // The count is refreshed from the current root before showing, so the Show button state
    // matches it even before any filter change.
    this.update_game_count(this.new_root.getGameCount());
    this.main.requestFocus();
    this.filter_dialog.show();
  }

  @Override
  public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
  {
    // The item text is parsed with Integer.decode, so every spinner entry must be an integer
    // string; otherwise a NumberFormatException is thrown.
    final int value = Integer.decode(parent.getSelectedItem().toString());
    switch (parent.getId())
    {
    case R.id.komi_max:
      this.filter.set_komi_max(value);
      break;
    case R.id.komi_min:
      this.filter.set_komi_min(value);
      break;
    case R.id.year_max:
      this.filter.set_year_max(value);
      break;
    case R.id.year_min:
      this.filter.set_year_min(value);
      break;
    default:
      break;
    }
    // A new root is queried after every selection, even for spinner ids not handled above.
    this.create_new_root(this.filter.get_games_filter_data());
  }

  @Override
  public void onNothingSelected(final AdapterView<?> adapterView)
  {
  }

  @Override
  public void onClick(final View view)
  {
    switch (view.getId())
    {
    case R.id.button_show_games:
      this.new_root.filter_dialog = this;
      this.callback_listener.update_root_state(this.new_root, this.board_size);
      this.filter_dialog.dismiss();
      break;
    case R.id.player_one_text:
    case R.id.player_two_text:
      // Both player buttons share one handler: the filter steps to its next colour assignment,
      // both labels are updated, and the root is queried again.
      final byte new_selected_player_color = this.filter.next_player_colour();
      this.update_player_colour(new_selected_player_color);
      this.create_new_root(this.filter.get_games_filter_data());
      break;
    default:
      break;
    }
  }

  /* Selects the first element when show_default_element is set, otherwise the last one. */
  private void set_spinner(final Spinner spinner, final boolean show_default_element)
  {
    if (spinner != null)
    {
      final int selection = show_default_element ? 0 : spinner.getCount() - 1;
      // The listener is attached only after the initial selection is made, so the first value is
      // placed while the spinner is disabled.
      spinner.setEnabled(false);
      spinner.setSelection(selection, false);
      spinner.setOnItemSelectedListener(this);
      spinner.setEnabled(true);
    }
  }

  private void set_search_view(final Context context, final SearchView search_view, final int player_buffer_index)
  {
    // Before anything is typed, the suggestions list shows favourite players.
    final Cursor favorite_cursor = this.games_database.get_favorite_players();
    final ClientCursorAdapter adapter = new ClientCursorAdapter(context, R.layout.players_row, favorite_cursor, 0);
    search_view.setSuggestionsAdapter(adapter);

    search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener()
    {
      @Override
      public boolean onQueryTextSubmit(final String query)
      {
        // Returning false leaves submission to the SearchView's default handling.
        return false;
      }

      @Override
      public boolean onQueryTextChange(final String new_search)
      {
        final Cursor cursor;
        // Clearing the text removes this slot's player from the filter and queries again. Typed
        // text alone changes only the suggestions, never the filter.
        if ("".equals(new_search))
        {
          cursor = Dialog_Games_Filter.this.games_database.get_favorite_players();
          Dialog_Games_Filter.this.filter.set_player("", player_buffer_index);
          Dialog_Games_Filter.this.create_new_root(Dialog_Games_Filter.this.filter.get_games_filter_data());
        }
        else
          cursor = Dialog_Games_Filter.this.games_database.getPlayersLike(new_search, Dialog_Games_Filter.this.filter
              .get_opponent_id(player_buffer_index));

        // changeCursor closes the cursor it replaces.
        search_view.getSuggestionsAdapter().changeCursor(cursor);
        return true;
      }
    });

    search_view.setOnSuggestionListener(new SearchView.OnSuggestionListener()
    {
      @Override
      public boolean onSuggestionSelect(final int position)
      {
        return false;
      }

      @Override
      public boolean onSuggestionClick(final int position)
      {
        final Cursor cursor = search_view.getSuggestionsAdapter().getCursor();
        cursor.moveToPosition(position);
        // The name is read from the cursor the adapter is showing now, moved to the clicked row.
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        // The chosen player is added to favourites, so they appear in later empty-query
        // suggestions.
        Dialog_Games_Filter.this.games_database.addFavoritePlayer(name);
        Dialog_Games_Filter.this.filter.set_player(Dialog_Games_Filter.this.games_database.get_player_id(name),
            player_buffer_index);
        Dialog_Games_Filter.this.create_new_root(Dialog_Games_Filter.this.filter.get_games_filter_data());
        // Passing false puts the name in the box without submitting it.
        search_view.setQuery(name, false);
        search_view.clearFocus();
        return true;
      }
    });

    final SearchView.SearchAutoComplete search_text = search_view.findViewById(R.id.search_src_text);
    if (search_text != null)
      search_text.setThreshold(0);
  }

  private void create_new_root(final Sql_Games_Filter.Games_Filter_Data filter_settings)
  {
    // Each call runs a database query, and the dialog keeps the result until Show or the next
    // change.
    this.new_root = this.games_database.get_root(filter_settings);
    this.update_game_count(this.new_root.getGameCount());
  }

  private void update_game_count(final int count)
  {
    final TextView game_count = this.filter_dialog.findViewById(R.id.games_count);
    if (game_count != null)
    {
      game_count.setText(String.valueOf(count));
      // A count of 0 gets a red background and disables Show; any other count clears the
      // background to colour 0 and enables Show. For example, a filter that matches 0 games cannot
      // be shown.
      if (count == 0)
        game_count.setBackgroundColor(this.colour_red);
      else
        game_count.setBackgroundColor(0);
    }
    final Button button = this.filter_dialog.findViewById(R.id.button_show_games);
    if (button != null)
      button.setEnabled(count != 0);
  }

  private void update_player_colour(final byte player_colours)
  {
    final Button button_one = this.filter_dialog.findViewById(R.id.player_one_text);
    if (button_one != null)
    {
      final Button button_two = this.filter_dialog.findViewById(R.id.player_two_text);
      if (button_two != null)
      {
        // 0 labels both buttons as player, 1 makes slot one black and slot two white, and 2
        // reverses them. Any other value leaves the labels unchanged.
        switch (player_colours)
        {
        case 0:
          button_one.setText(this.player);
          button_two.setText(this.player);
          break;
        case 1:
          button_one.setText(this.black);
          button_two.setText(this.white);
          break;
        case 2:
          button_one.setText(this.white);
          button_two.setText(this.black);
          break;
        }
      }
    }
  }

  /**
   * Binds the "name" column of each cursor row into the row layout's name view.
   */
  private class ClientCursorAdapter extends ResourceCursorAdapter
  {
    private ClientCursorAdapter(final Context c, final int layout, final Cursor items, final int flags)
    {
      super(c, layout, items, flags);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor)
    {
      final TextView name = view.findViewById(R.id.name);
      name.setText(cursor.getString(cursor.getColumnIndex("name")));
    }
  }
}
