/*
 * Shows the final score of a game as a Board_State with no moves after it. The constructor passes
 * the board on with no children or labels and builds a Calculate_Score from the board and both
 * capture counts. set_comment_view asks that calculator for totals under the stored scoring type
 * and komi, then fills an inflated layout. hasLocation passes each tapped point to the calculator
 * and asks the callback listener to update, so the labels from getLabelDrawList can change. Only
 * Resize is allowed as a game action.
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
import game.boardstate.helper.Calculate_Score;
import game.enums.Board_Size;
import game.enums.Game_Action;
import game.enums.Scoring_Type;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosujoseki.R;

public class Board_State_Score extends Board_State {
    // A board state showing the score of the game

    private final float komi;
    private final Scoring_Type scoring;
    /**
     * Built once in the constructor; hasLocation changes it, and set_comment_view and
     * getLabelDrawList read it.
     */
    private final Calculate_Score score;
    private final boolean show_new_game_button;

    public Board_State_Score(Board_Size board_size, byte[] boardState, short location, byte active_player, Board_State parent
            , short captures_black, short captures_white, boolean show_new_game_button, float komi, Scoring_Type scoring) {
        // The three empty lists mean this state has no children, labels or extra entries.
        super(board_size, new ArrayList<>(), new ArrayList<>(), boardState, location, active_player, parent, new ArrayList<>()
                , captures_black, captures_white);

        this.komi = komi;
        this.scoring = scoring;

        score = new Calculate_Score(board_size, boardState, captures_black, captures_white);
        this.show_new_game_button = show_new_game_button;
    }



    @Override
    public View set_comment_view(Context context, ViewGroup view) {
        // Totals are recomputed on every call, so a view built after hasLocation has changed the
        // score shows the new numbers.
        Calculate_Score.Score score_data = score.get_score(scoring, komi);

        View comment_scroll = LayoutInflater.from(context).inflate(R.layout.comment_play, view, false);

        TextView comment_text = comment_scroll.findViewById(R.id.text_move);
        // The winner text and the highlighted background below both come from the same
        // is_black_winner test, so they always agree.
        comment_text.setText(context.getResources().getString(score_data.is_black_winner()
                ? R.string.comment_play_black_win
                : R.string.comment_play_white_win));

        // Captures
        TextView black_captures_text = comment_scroll.findViewById(R.id.black_captures);
        black_captures_text.setText(String.valueOf(captures_black));
        TextView black_points_text = comment_scroll.findViewById(R.id.black_points);
        black_points_text.setText(String.valueOf(score_data.black_score));
        // The points field and its label are set visible explicitly, so the score shows next to
        // the capture count.
        black_points_text.setVisibility(View.VISIBLE);
        TextView black_points_label = comment_scroll.findViewById(R.id.black_text_points);
        black_points_label.setVisibility(View.VISIBLE);


        TextView white_captures_text = comment_scroll.findViewById(R.id.white_captures);
        white_captures_text.setText(String.valueOf(captures_white));
        TextView white_points_text = comment_scroll.findViewById(R.id.white_points);
        white_points_text.setText(String.valueOf(score_data.white_score));
        white_points_text.setVisibility(View.VISIBLE);
        TextView white_points_label = comment_scroll.findViewById(R.id.white_text_points);
        white_points_label.setVisibility(View.VISIBLE);

        ConstraintLayout player = comment_scroll.findViewById(score_data.is_black_winner()
                ? R.id.black_background
                : R.id.white_background);
        player.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSelect));

        Button new_game_button = comment_scroll.findViewById(R.id.button_new_game);
        // When the button is not wanted it is set to GONE, so it takes up no space in the layout.
        if (show_new_game_button) {
            // Clicking only asks the inherited callback listener to show its dialog.
            new_game_button.setOnClickListener(view1 -> callback_listener.show_dialog());
        } else {
            new_game_button.setVisibility(View.GONE);
        }

        return comment_scroll;
    }

    /**
     * Works as a tap handler: the location goes to change_location and the view is refreshed
     * through update. It returns false whatever location it is given.
     */
    @Override
    public boolean hasLocation(short location) {
        score.change_location(location);
        callback_listener.update();
        return false;
    }



    @Override
    public List<DrawObject> getLabelDrawList() {
        return score.get_score_draw_list();
    }

    /**
     * Returns null; a score state builds no rotated copy.
     */
    @Override
    public Board_State getWithRotation(byte rotation, List<? extends Board_State_Child> children, List<DrawObject> labels, short location, byte[] boardLayout) {
        return null;
    }

    @Override
    public void zoom(Board_Image boardImage) {

    }

    @Override
    public void show_dialog(Context context) {

    }

    @Override
    public boolean show_game_action(Game_Action game_action) {
        return false;
    }

    @Override
    public void action_performed(Game_Action game_action) {

    }

    @Override
    public boolean allow_game_action(Game_Action game_action) {
        // Resize returns true and every other action returns false.
        switch (game_action) {
            case Resize:
                return true;
            default:
                return false;
        }
    }
}
