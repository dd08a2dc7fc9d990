/*
 * Collects board size, komi, handicap and scoring for a new game, starting from stored defaults.
 * The spinners report changes through onItemSelected, which updates the fields. The Start button
 * stores handicap, scoring and board size as settings, builds a Board_State_Play from the fields
 * and passes it to the listener as the new root state.
 */
package game.boardstate.helper;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import game.Board;
import game.boardstate.Board_State_Play;
import game.enums.Board_Size;
import game.enums.Component;
import game.enums.Scoring_Type;
import game.enums.Setting;
import game.sql.GOSU_Settings;

import nl.solrotec.gosujoseki.R;

public class Dialog_New_Game implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
  private final AppCompatDialog new_game_dialog;
  private final GOSU_Settings db;
  private final Board.Game_Play_Listener callback_listener;
  /**
   * Kept in half-point steps: spinner position p stands for komi p + 0.5.
   */
  private float komi;
  /**
   * Stays 0 until the handicap spinner reports a selection.
   */
  private int handicap;
  private Scoring_Type scoring;
  private Board_Size board_size;

  public Dialog_New_Game(final Context context, final GOSU_Settings db, final Board.Game_Play_Listener callback_listener)
  {
    this.db = db;
    this.board_size = db.get_default_play_component().get_board_size();
    this.komi = this.board_size.get_default_komi();
    this.scoring = Scoring_Type.init(db.get_setting_long(Setting.PLAY_SCORING));
    this.callback_listener = callback_listener;

    this.new_game_dialog = new AppCompatDialog(context, R.style.Theme_App_AppCompatDialogStyle);
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View main = inflater.inflate(R.layout.dialog_new_game, null, false);
    this.new_game_dialog.setContentView(main);
    this.new_game_dialog.setTitle(context.getResources().getString(R.string.dialog_new_game_title));

    // The cast truncates the komi to its spinner position. For example, 6.5 gives position 6,
    // which onItemSelected turns back into 6.5.
    this.set_spinner(R.id.spinner_komi, (int) this.komi, true);
    // The opponent and colour spinners are fixed at their first item and disabled, and their
    // selections are not handled below.
    this.set_spinner(R.id.spinner_opponent, 0, false);
    this.set_spinner(R.id.spinner_colour, 0, false);
    this.set_spinner(R.id.spinner_scoring, this.scoring.get_id(), true);
    this.set_spinner(R.id.spinner_handicap, (int) db.get_setting_long(Setting.PLAY_HANDICAP), true);
    this.set_spinner(R.id.spinner_board_size, this.board_size.get_id(), true);

    final Button button_cancel = this.new_game_dialog.findViewById(R.id.button_cancel);
    if (button_cancel != null)
      button_cancel.setOnClickListener(this);
    final Button button_start = this.new_game_dialog.findViewById(R.id.button_start_game);
    if (button_start != null)
      button_start.setOnClickListener(this);
  }

  public void show()
  {
    this.new_game_dialog.show();
  }

  @Override
  public void onClick(final View view)
  {
    switch (view.getId())
    {
    case R.id.button_cancel:
      this.new_game_dialog.dismiss();
      break;
    case R.id.button_start_game:
      // Settings are stored before the game is built, so the next dialog opens with these choices.
      this.db.set_setting(Setting.PLAY_HANDICAP, this.handicap);
      this.db.set_setting(Setting.PLAY_SCORING, this.scoring.get_id());
      // The board size is stored as the matching play component id; a size not listed here stores
      // nothing.
      switch (this.board_size)
      {
      case SIZE_9_9:
        this.db.set_setting(Setting.PLAY_BOARD_SIZE, Component.Play9.get_id());
        break;
      case SIZE_13_13:
        this.db.set_setting(Setting.PLAY_BOARD_SIZE, Component.Play13.get_id());
        break;
      case SIZE_19_19:
        this.db.set_setting(Setting.PLAY_BOARD_SIZE, Component.Play19.get_id());
        break;
      }
      final Board_State_Play new_play_state = new Board_State_Play(this.board_size, true, this.komi, this.scoring,
          this.handicap);
      this.callback_listener.update_root_state(new_play_state, this.board_size);
      this.new_game_dialog.dismiss();
      break;
    }
  }

  @Override
  public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id)
  {
    switch (adapterView.getId())
    {
    case R.id.spinner_board_size:
      // Board size and scoring are derived from the spinner position, so the item order must match
      // the ids of Board_Size and Scoring_Type.
      this.board_size = Board_Size.init(position);
      // A new board size resets komi to that size's default and moves the komi spinner to match.
      this.komi = this.board_size.get_default_komi();
      this.set_spinner(R.id.spinner_komi, (int) this.komi, true);
      break;
    case R.id.spinner_handicap:
      this.handicap = position;
      break;
    case R.id.spinner_komi:
      this.komi = position + 0.5f;
      break;
    case R.id.spinner_scoring:
      this.scoring = Scoring_Type.init(position);
      break;
    default:
      break;
    }
  }

  @Override
  public void onNothingSelected(final AdapterView<?> adapterView)
  {
  }

  private void set_spinner(final int id, final int selection, final boolean enabled)
  {
    final Spinner spinner = this.new_game_dialog.findViewById(id);
    if (spinner != null)
    {
      spinner.setSelection(selection);
      spinner.setEnabled(enabled);
      // Used both at creation and when the komi spinner is moved, and it attaches the same
      // listener each time.
      spinner.setOnItemSelectedListener(this);
    }
  }
}
