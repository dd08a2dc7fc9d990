/*
 * A 19×19 state for browsing stored games: each node may carry a comment, and its children report
 * how many games continue through them. Without a comment, the comment area lists those
 * continuations; with a comment, tapping it plays the first continuation. The filter dialog is
 * made on the first show_dialog and reused afterwards. The action rules hide puzzle and hint
 * actions, allow free moves and resizing, and turn on automatic future moves when exactly one game
 * remains.
 */
package game.boardstate;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import game.Board;
import game.boardstate.child.Board_State_Child;
import game.boardstate.child.Board_State_Child_Game;
import game.boardstate.helper.Dialog_Games_Filter;
import game.boardstate.helper.GameListAdapter;
import game.boardstate.helper.MoveCheck;
import game.enums.Board_Size;
import game.enums.Game_Action;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;
import game.sql.sql_database.Sql_Games;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosujoseki.R;

public class Board_State_Game extends Board_State {
    /**
     * Made on the first show_dialog and reused for every later call.
     */
    public Dialog_Games_Filter filter_dialog;
    /**
     * The typed child list used for game counts and the list adapter; the superclass keeps its own
     * copy.
     */
    private final List<Board_State_Child_Game> children;
    private final String comment;
    /**
     * The database the filter dialog searches; a state of one game's line has no typed child to
     * take it from.
     */
    private final Sql_Games db;

    public Board_State_Game(List<Board_State_Child_Game> children, List<DrawObject> labels, byte[] boardState, short location, String comment, byte colour, Board_State parent, short captures_black, short captures_white, Sql_Games db) {
        super(Board_Size.SIZE_19_19, children, labels, boardState, location, colour, parent, new ArrayList<>(), captures_black, captures_white);
        this.children = children;
        this.comment = comment;
        this.db = db;
    }

    public Board_State_Game(String comment, List<Board_State_Child> children, List<DrawObject> labels, byte[] boardState, short location, byte colour, Board_State parent, short captures_black, short captures_white, Sql_Games db) {
        super(Board_Size.SIZE_19_19, children, labels, boardState, location, colour, parent, new ArrayList<>(), captures_black, captures_white);
        // With this constructor the typed list stays empty, so getGameCount falls back to 1
        // whenever a next move exists, and the adapter gets an empty list.
        this.children = new ArrayList<>();
        this.comment = comment;
        this.db = db;
    }

    @Override
    public View set_comment_view(Context context, ViewGroup parent_view) {
        View comment_view;
        // An empty comment shows the list of continuations; otherwise the comment text is shown.
        if (this.comment.isEmpty()) {
            comment_view = new ListView(context);
            comment_view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            ((ListView) comment_view).setAdapter(get_adapter(context, callback_listener));
        } else {
            TextView comment_text = (TextView) LayoutInflater.from(context).inflate(R.layout.comment_text, parent_view, false);
            comment_text.setText(this.comment);
            // The comment becomes a button only when there is a move to play: a click plays the
            // first child, and a touch previews it first.
            if (this.hasNext()) {
                comment_text.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.button_dark));
                comment_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback_listener.play_move_at_location(getNext());
                    }
                });
                comment_text.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        callback_listener.show_selected_move(getNext());
                        // Returning false lets the view go on handling the event, so the click
                        // listener still fires.
                        return false;
                    }
                });
            }
            comment_view = comment_text;
        }
        return comment_view;
    }

    @Override
    public Board_State getWithRotation(byte rotation, List<? extends Board_State_Child> children, List<DrawObject> labels, short location, byte[] boardState) {
        return null;
    }

    @Override
    public void zoom(Board_Image board_image) {
        // The view is always reset to the whole board.
        board_image.setZoom(1.0F, 0.0F, 0.0F);
    }

    @Override
    public void show_dialog(Context context) {
        if (this.filter_dialog == null) {
            this.filter_dialog = new Dialog_Games_Filter(context, this.db, this.callback_listener, this, Board_Size.SIZE_19_19);
        }
        this.filter_dialog.show();
    }

    @Override
    public boolean show_game_action(Game_Action game_action) {
        // The listed actions are shown, Set_Future_Moves is shown only when exactly one game is
        // left, and every other action is hidden.
        boolean enable = true;
        switch (game_action) {
            case Clear:
            case Previous:
            case Next:
            case Search:
            case Resize:
            case Tenuki:
                break;
            case Set_Future_Moves:
                // When this is true, Board's Corner.add appends the first-child line as future
                // moves.
                enable = getGameCount() == 1;
                break;
            default:
                enable = false;
                break;
        }
        return enable;
    }

    @Override
    public void action_performed(Game_Action game_action) {

    }

    @Override
    public boolean allow_game_action(Game_Action game_action) {
        // Actions not listed, and those in the first group, stay disabled.
        boolean answer = false;
        switch (game_action) {
            case Clear:
            case Previous:
            case Set_Future_Moves:
            case Hint:
            case Next_Puzzle:
                break;
            case Next:
                answer = this.hasNext();
                break;
            case Resize:
            case Force_Move:
                answer = true;
                break;
            // Only offered when a child exists at PASS, the location Board uses for Tenuki.
            case Tenuki:
                answer = this.hasLocation(MoveCheck.PASS);
                break;
        }
        return answer;
    }

    /**
     * Adds up the game counts of the children: children with 3 and 2 games give 5; a sum of 0 with
     * children present counts as one game.
     */
    public int getGameCount() {
        int ret = 0;
        for (Board_State_Child_Game aChild : this.children) {
            ret += aChild.getGameAmount();
        }
        if (ret == 0 && this.hasNext()) ret = 1;
        return ret;
    }

    private GameListAdapter get_adapter(Context context, final Board.Game_Play_Listener playSelectListener) {
        return new GameListAdapter(context, this.children, playSelectListener);
    }
}
