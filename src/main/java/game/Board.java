/*
 * Keeps four separate move histories, one per corner, over one shared root state, and turns the
 * selected history into draw lists for the UI. Button actions, seek bar drags and board taps
 * either move a cursor through the selected corner's history or add a child state taken from
 * Board_State. Each change ends by posting a fresh layout to the Board_Change_Listener on the main
 * looper. An inner Game_Play_Listener is given to every state so that AI moves, hint results and
 * new roots come back into this object. AI results are dropped unless they were made for the state
 * that is still active.
 */
package game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import game.boardstate.Board_State;
import game.boardstate.helper.MoveCheck;
import game.boardstate.helper.SGF_Format;
import game.enums.Board_Figure;
import game.enums.Board_Size;
import game.enums.Game_Action;
import game.errors.IllegalPlay;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

public class Board implements SeekBar.OnSeekBarChangeListener {

    /**
     * Receives UI updates: board_change and root_change always arrive through a post to the main
     * looper, while update_board_size is called directly, before a new root replaces the old one.
     */
    public interface Board_Change_Listener {
        void board_change(List<DrawObject> draw_list);

        void ai_resigns();

        void show_selected_move(short location);

        void show_dialog();

        void root_change(List<DrawObject> draw_list);

        void update_board_size(Board_Size board_size);
    }

    /**
     * The callback path from a Board_State, and from the hint or AI code it starts, back into this
     * Board; the anonymous class in the constructor implements it.
     */
    public interface Game_Play_Listener {

        void play_ai_move(short location, Board_State parent_board);

        void play_move_at_location(short location);

        void update_root_state(Board_State new_root, Board_Size board_size);

        void update();

        void show_dialog();

        void clear_and_update();

        void show_ai_move_probabilities(List<DrawObject> results, Board_State parent_board);

        void show_selected_move(short location);
    }

    private final Board_Change_Listener listener;
    private final Game_Play_Listener game_play_listener;
    /**
     * How many recent moves get a mark: 1 only circles the last move, and each extra step numbers
     * one more ancestor, so 3 puts "2" on the parent and "3" on the grandparent.
     */
    private int move_history = 1;

    /**
     * One history per rotation index 0 to 3; corner 0 starts from root_state itself, and
     * set_corner fills each other corner with a rotated root when it is first selected.
     */
    private final Corner[] corner_arrays;
    /**
     * Index into corner_arrays of the history that is shown and changed by every action.
     */
    private byte current_corner;

    private Board_State root_state;

    public Board(Board_State root_state, final Board_Change_Listener listener) {
        this.listener = listener;
        this.game_play_listener = new Game_Play_Listener() {

            @Override
            public void play_ai_move(short location, Board_State parent_board) {
                // The active state is compared with equals, so an AI reply that arrives after the
                // user has moved on is not played onto a different position.
                if (corner_arrays[current_corner].active().equals(parent_board)) {
                    play_move_at_location(location);
                }
            }

            @Override
            public void show_ai_move_probabilities(List<DrawObject> results, Board_State parent_board) {
                if (corner_arrays[current_corner].active().equals(parent_board)) {
                    // The hint results are drawn on top of the normal layout; the list is built
                    // here and then posted so that board_change runs on the main looper like every
                    // other signal.
                    List<DrawObject> new_draw_list = get_board_layout();
                    new_draw_list.addAll(results);
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> listener.board_change(new_draw_list));
                }
            }

            @Override
            public void play_move_at_location(short location) {
                play_move(location);
            }

            @Override
            public void update_root_state(Board_State new_root, Board_Size board_size) {
                // The size goes to the UI first; set_root_state then only posts root_change, which
                // runs later on the main looper.
                listener.update_board_size(board_size);
                set_root_state(new_root);
            }

            @Override
            public void update() {
                signal_board_change();
            }

            @Override
            public void clear_and_update() {
                // Unlike update_root_state, this keeps the same root and posts board_change, not
                // root_change.
                reset_empty_board();
                signal_board_change();
            }

            @Override
            public void show_dialog() {
                listener.show_dialog();
            }

            @Override
            public void show_selected_move(short location) {
                listener.show_selected_move(location);
            }
        };
        // The listener must exist before root_state receives it, and root_state must be assigned
        // before reset_empty_board puts it into corner 0.
        corner_arrays = new Corner[4];
        this.root_state = root_state;
        root_state.set_game_play_listener(game_play_listener);
        reset_empty_board();
        signal_board_change();
    }

    private void reset_empty_board() {
        // All four corners are replaced, so rotated histories built by set_corner are lost as
        // well; afterwards corner 0 holds only root_state at index 0, with the cursor on it.
        for (int x = 0; x < 4; x++) corner_arrays[x] = new Corner();
        current_corner = 0;
        corner_arrays[current_corner].add(root_state);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean user_action) {
        // Progress changes not made by the user are ignored, so setting the slider from code does
        // not move the cursor or post another change.
        if (user_action) {
            // set_active ignores values out of range: progress 7 on a history of five states
            // leaves the cursor where it is.
            corner_arrays[current_corner].set_active(progress);
            signal_board_change();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The last valid index, not the count: a root plus three moves gives 3, which matches the
     * 0-based cursor from get_current_history_slider.
     */
    public int get_max_history_slider() {
        return corner_arrays[current_corner].size();
    }

    public int get_current_history_slider() {
        return corner_arrays[current_corner].active;
    }

    public void button_click(Game_Action game_action) {
        switch (game_action) {
            case Clear:
                reset_empty_board();
                signal_board_change();
                break;
            case Previous:
                // The guard keeps the cursor at 0 or above, because previous itself does not check
                // bounds.
                if (has_previous_move()) {
                    corner_arrays[current_corner].previous();
                    signal_board_change();
                }
                break;
            case Next:
                if (has_next_move()) {
                    // Next first walks the stored history (after stepping back, or over appended
                    // future moves); only at its end does it play the active state's first child
                    // through play_move, which adds a new state.
                    if (corner_arrays[current_corner].has_next()) {
                        corner_arrays[current_corner].next();
                        signal_board_change();
                    } else {
                        play_move(corner_arrays[current_corner].active().getNext());
                    }
                }
                break;
            case Tenuki:
                // PASS is the same location the root state carries; enable_button only allows
                // Tenuki when the active state has a child at PASS.
                play_move(MoveCheck.PASS);
                break;
            case Hint:
                // The hint is requested with game_play_listener, so any result comes back through
                // this Board's callbacks.
                Board_State board_state = corner_arrays[current_corner].active();
                board_state.getHint(game_play_listener);
                break;
            case Next_Puzzle:
                // Next_Puzzle is sent to the root, not the active state, just as enable_button
                // asks the root whether it is allowed.
                root_state.action_performed(game_action);
                break;
        }
    }

    public void show_dialog(Context context) {
        root_state.show_dialog(context);
    }

    public boolean show_button(Game_Action game_action) {
        return root_state.show_game_action(game_action);
    }

    public boolean enable_button(Game_Action game_action) {
        boolean enable = false;
        switch (game_action) {
            case Clear:
                // Clear is enabled whenever there is something to reset: the cursor is past the
                // root, or a corner other than 0 is selected.
                enable = has_previous_move() || current_corner != 0;
                break;
            case Previous:
                enable = has_previous_move();
                break;
            case Next_Puzzle:
                enable = root_state.allow_game_action(game_action);
                break;
            // Every other action is decided by the active state's own rules.
            default:
                Board_State current_state = corner_arrays[current_corner].active();
                enable = current_state.allow_game_action(game_action);
                break;
        }
        return enable;
    }

    public View get_comment_view(Context context, ViewGroup parent_view) {
        return corner_arrays[current_corner].active().set_comment_view(context, parent_view);
    }

    public String create_sgf() {
        // The SGF covers the selected corner's whole stored history, including any states past the
        // cursor.
        return SGF_Format.create_sgf(corner_arrays[current_corner].history, true, true).toString();
    }

    public void play_move(short location) {
        // If the next stored state is already this move, only the cursor advances and the rest of
        // the line is kept; otherwise add cuts off everything after the cursor.
        if (corner_arrays[current_corner].has_next_location(location)) {
            corner_arrays[current_corner].next();
            signal_board_change();
            return;
        }
        Board_State updated_state = corner_arrays[current_corner].active();
        // A location with no matching child is ignored, and an IllegalPlay leaves the history
        // unchanged.
        if (updated_state.hasLocation(location)) {
            try {
                updated_state = updated_state.getChildAt(location);
                // Each new state gets the listener so that its comment view and dialog can call
                // back into this Board.
                updated_state.set_game_play_listener(game_play_listener);
                corner_arrays[current_corner].add(updated_state);
                signal_board_change();
            } catch (IllegalPlay e) {
                //wrong play
            }
        }
    }

    public void force_move(short location) {
        Board_State updated_state = corner_arrays[current_corner].active();
        // Locations the tree already knows go through play_move so existing lines are reused; an
        // unknown point creates a free-play state, and only when the active state allows
        // Force_Move.
        if (updated_state.hasLocation(location)) {
            play_move(location);
        } else {
            if (updated_state.allow_game_action(Game_Action.Force_Move)) {
                try {
                    // The move number is one past the active state's index: with the cursor on
                    // index 2, the new move is move 3.
                    updated_state = updated_state.forceMove(location, corner_arrays[current_corner].active + 1);
                    updated_state.set_game_play_listener(game_play_listener);
                    corner_arrays[current_corner].add(updated_state);
                    signal_board_change();
                } catch (IllegalPlay e) {
                    //wrong play
                }
            }
        }
    }

    public void set_corner(byte current_corner) {
        // A corner is seeded only once, with the root rotated by the corner index; selecting it
        // again later restores its history and cursor.
        Corner current_arrays = corner_arrays[current_corner];
        if (current_arrays.is_empty()) {
            current_arrays.add(root_state.getRootWithRotation(current_corner));
        }
        this.current_corner = current_corner;
        signal_board_change();
    }

    public void set_move_history(int move_history) {
        this.move_history = move_history;
        signal_board_change();
    }

    public void set_zoom(Board_Image board_image) {
        corner_arrays[current_corner].active().zoom(board_image);
    }

    private void set_root_state(Board_State new_root) {
        // A new root throws away all four corners and posts root_change instead of board_change.
        root_state = new_root;
        root_state.set_game_play_listener(game_play_listener);
        reset_empty_board();
        signal_root_change();
    }

    private void signal_board_change() {
        // The layout is computed when the posted task runs, from whatever state is active then,
        // not when the change was signalled.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> listener.board_change(get_board_layout()));
    }

    private void signal_root_change() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> listener.root_change(get_board_layout()));
    }

    @NonNull
    private List<DrawObject> get_board_layout() {
        // Layers are built in order: stones of the active state, stones of the active states of
        // the other non-empty corners, labels merged in, then the single continuation marked.
        List<DrawObject> ret = new ArrayList<>();
        Board_State active_state = corner_arrays[current_corner].active();
        ret.addAll(active_state.getStoneDrawList());

        //Stones of the other corners
        for (int x = 0; x < 4; x++) {
            Corner aCorner = corner_arrays[x];
            if (!aCorner.is_empty()) {
                if (x != current_corner) {
                    ret.addAll(aCorner.active().getStoneDrawList());
                }
            }
        }

        // Labels hold numbered child markers and the state's own labels, followed by a circle on
        // the last move and a number on each earlier move.
        List<DrawObject> labels = active_state.getLabelDrawList();
        labels.add(new DrawObject("CS", active_state.getLocation(), Board_Figure.CIRCLE, ""));
        Board_State parent = active_state.getParent();
        // With move_history 3, the parent gets "2" and the grandparent "3"; once the chain reaches
        // a null parent, no more labels are added.
        for (int x = 2; x <= move_history; x++) {
            if (parent != null) {
                labels.add(new DrawObject("LB", parent.getLocation(), Board_Figure.LABEL, String.valueOf(x)));
                parent = parent.getParent();
            }
        }
        for (DrawObject drawObject : labels) {
            // A label that equals an object already in the list is merged into it: its draw types
            // are added, and non-empty text replaces the old text, so a stone and a label on one
            // point draw as one object.
            if (ret.contains(drawObject)) {
                DrawObject other_object = ret.get(ret.indexOf(drawObject));
                other_object.addDrawTypes(drawObject.getDrawTypes());
                if (!drawObject.getTextString().isEmpty()) other_object.setTextString(drawObject.getTextString());
            } else {
                ret.add(drawObject);
            }
        }
        // When there is exactly one child, every object on that child's point is marked selected,
        // which highlights the only way forward.
        if (active_state.hasOnlyOneChild()) {
            short search = active_state.getNext();
            for (DrawObject drawObject : ret) {
                if (drawObject.getLocation() == search) drawObject.setSelected(true);
            }
        }
        return ret;
    }

    private boolean has_next_move() {
        // A next move exists either further on in the stored history or as a child of the active
        // state.
        return  corner_arrays[current_corner].has_next() || corner_arrays[current_corner].active().hasNext();
    }

    private boolean has_previous_move() {
        // Index 0 is the root, so any cursor at 1 or more has a previous state.
        return corner_arrays[current_corner].active >= 1;
    }

    /**
     * An ordered list of states from a root, which may be rotated, at index 0, plus a cursor; -1
     * means empty, and the first add moves it to 0.
     */
    class Corner {
        List<Board_State> history = new ArrayList<>();
        int active = -1;

        Board_State active() {
            return history.get(active);
        }

        int size() {
            return history.size() - 1;
        }

        boolean has_next() {
            return active < history.size() -1;
        }

        boolean has_next_location(short location) {
            return has_next() && history.get(active + 1).getLocation() == location;
        }

        boolean is_empty() {
            return history.isEmpty();
        }

        /**
         * The cursor advances by one and everything from there on is replaced: history [r,a,b,c]
         * with the cursor at 1 becomes [r,a,d] with the cursor at 2 after adding d.
         */
        void add(Board_State addedState) {
            active++;
            if (history.size() > active) {
                history = history.subList(0, active);
            }
            history.add(addedState);
            // When the state asks for it, the first-child line is appended as future moves without
            // moving the cursor. The line ends before a move that can't be played.
            if (addedState.show_game_action(Game_Action.Set_Future_Moves)) {
                Board_State future_state = addedState;
                while (future_state.hasNext()) {
                    try {
                        future_state = future_state.getChildAt(future_state.getNext());
                        future_state.set_game_play_listener(game_play_listener);
                        history.add(future_state);
                    } catch (IllegalPlay illegalPlay) {
                        break;
                    }
                }
            }
        }

        /**
         * next and previous do no bounds check; callers test has_next or has_previous_move first.
         */
        void next() {
            active++;
        }

        void previous() {
            active--;
        }

        /**
         * Values below 0 or at or past the history size leave the cursor unchanged.
         */
        void set_active(int active) {
            if (active >= 0 && active < history.size()) this.active = active;
        }
    }
}
