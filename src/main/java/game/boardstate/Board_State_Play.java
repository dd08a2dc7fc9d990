/*
 * Holds one position of a free game on a chosen board size, with its move number and the shared
 * PlaySettings. The new-game constructor sets up the handicap and adds a single child for move 1,
 * while the other constructor builds later positions from a board array. The comment view shows
 * the move number and captures and highlights the player to move, and its new-game button asks the
 * callback listener to open the dialog. Empty points are accepted as moves, and the action methods
 * control the toolbar.
 */
package game.boardstate;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import game.boardstate.child.Board_State_Child;
import game.boardstate.child.Board_State_Child_Play;
import game.boardstate.helper.Dialog_New_Game;
import game.boardstate.helper.PlaySettings;
import game.enums.Board_Size;
import game.enums.Game_Action;
import game.enums.Scoring_Type;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;
import game.sql.GOSU_Settings;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosujoseki.R;

public class Board_State_Play extends Board_State {
	private final int moveCount;
	private final PlaySettings playSettings;

	public Board_State_Play(Board_Size board_size, byte[] boardState, short location, int moveCount, byte colour, PlaySettings playSettings, Board_State parent, List<Short> illegal_moves, short captures_black, short captures_white) {
		super(board_size, new ArrayList<>(), new ArrayList<>(), boardState, location, colour, parent, illegal_moves, captures_black, captures_white);
		this.moveCount = moveCount;
		this.playSettings = playSettings;
	}

	public Board_State_Play(Board_Size board_size, boolean saveBranches, float komi, Scoring_Type scoring_type, int handicap) {
		super(board_size, new ArrayList<>(), new ArrayList<>(), handicap);
		moveCount = 0;
		playSettings = new PlaySettings(saveBranches, true, komi, scoring_type);
		// The only child describes the next move, numbered moveCount + 1 (that is, 1), for the
		// colour to play.
		addChild(new Board_State_Child_Play(board_size, getColour(), moveCount + 1, playSettings));
	}

	@Override
	public View set_comment_view(Context context, ViewGroup view) {
		final View comment_scroll = LayoutInflater.from(context).inflate(R.layout.comment_play, view, false);

		TextView comment_text = comment_scroll.findViewById(R.id.text_move);
		String text = String.format(context.getResources().getString(R.string.comment_play), moveCount);
		comment_text.setText(text);

		TextView black_captures_text = comment_scroll.findViewById(R.id.black_captures);
		black_captures_text.setText(String.valueOf(captures_black));

		TextView white_captures_text = comment_scroll.findViewById(R.id.white_captures);
		white_captures_text.setText(String.valueOf(captures_white));

		// Black's panel is highlighted after an even number of moves, white's after an odd number.
		ConstraintLayout player = comment_scroll.findViewById(
				(moveCount % 2 == 0 ?
						R.id.black_background : R.id.white_background));
		player.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelect));

		Button new_game_button = comment_scroll.findViewById(R.id.button_new_game);
		// When the button isn't wanted, GONE removes it from the layout instead of leaving a blank
		// space.
		if (playSettings.show_new_game_button) {
			new_game_button.setOnClickListener(clicked -> callback_listener.show_dialog());
		} else {
			new_game_button.setVisibility(View.GONE);
		}
		return comment_scroll;
	}

	@Override
	public Board_State getWithRotation(byte rotation, final List<? extends Board_State_Child> children, List<DrawObject> labels, short location, final byte[] boardState) {
		return null;
	}

	@Override
	public boolean hasLocation(short location) {
		// Values above 361, the 19×19 point count, are accepted without a board check; all others
		// must be empty points.
		return location > 361 || isLocationEmpty(location);
	}

	@Override
	public void zoom(Board_Image boardImage) {
		boardImage.setZoom(1f, 0, 0);
	}

	@Override
	public void show_dialog(Context context) {
		final Dialog_New_Game dialog_new_game = new Dialog_New_Game(context, new GOSU_Settings(), callback_listener);
		dialog_new_game.show();
	}

	@Override
	public boolean show_game_action(Game_Action gameAction) {
		switch (gameAction) {
			case Previous:
			case Clear:
			case Next:
			case Tenuki:
			case Resize:
				return true;
		}
		return false;
	}

	@Override
	public boolean allow_game_action(Game_Action gameAction) {
		switch (gameAction) {
			case Next:
				// Next is enabled only when there is more than one child.
				return children.size() > 1;
			case Hint:
				// Hint is allowed only on 19×19, though show_game_action doesn't list it.
				return board_size == Board_Size.SIZE_19_19;
			case Clear:
			case Tenuki:
			case Resize:
				return true;
		}
		return false;
	}

	@Override
	public void action_performed(Game_Action gameAction) {
	}
}
