/*
 * A node of the game tree: a board array, a colour value, capture counts, the move that led here,
 * a link to its parent and a list of child descriptors. The root constructor builds an empty board
 * with any handicap stones; the other constructor is used for states reached by a move. Moves are
 * checked and applied by do_move through MoveCheck, and getChildAt and forceMove wrap the result
 * in a new state whose parent is this one. Subclasses supply the comment view, rotation, zoom,
 * dialog and per-action rules that Board asks for.
 */
package game.boardstate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import game.Board;
import game.boardstate.child.Board_State_Child;
import game.boardstate.child.Board_State_Child_Play;
import game.boardstate.helper.MoveCheck;
import game.boardstate.helper.PlaySettings;
import game.enums.Board_Figure;
import game.enums.Board_Size;
import game.enums.Game_Action;
import game.enums.Scoring_Type;
import game.errors.IllegalPlay;
import game.image.Board_Image;
import game.image.drawobject.DrawObject;
import game.play.CNN_Play;

import java.util.ArrayList;
import java.util.List;

public abstract class Board_State {
    /**
     * Points refused as moves from this state in addition to whatever MoveCheck rejects; the root
     * starts with none.
     */
    private final List<Short> illegal;
    final List<Board_State_Child> children;
    private final List<DrawObject> labels;
    final short captures_black;
    final short captures_white;
    Board.Game_Play_Listener callback_listener;
    /**
     * The colour value passed to MoveCheck with each move; the root gets 1 when handicap stones
     * are placed and 2 otherwise.
     */
    private final byte colour;
    private final Board_State parent;
    private final short location;
    public final Board_Size board_size;
    /**
     * One byte per point, as read by getStoneDrawList: 0 is empty, 1 is drawn as a black stone and
     * any other value above 0 as a white stone.
     */
    private final byte[] boardState;

    public Board_State(Board_Size board_size, List<? extends Board_State_Child> children, List<DrawObject> labels, int handicap) {
        this.labels = labels;
        parent = null;
        illegal = new ArrayList<>();
        // The child list is copied, so addChild never changes the list the caller passed in.
        this.children = new ArrayList<>(children);
        // The root uses PASS as its location instead of a board point.
        location = MoveCheck.PASS;
        this.board_size = board_size;
        boardState = board_size.get_empty_board();
        if (handicap > 0) {
            // The first handicap entries of the size's location table get black stones: handicap 3
            // uses indices 0, 1 and 2.
            for (int x = 0; x < handicap; x++) {
                boardState[board_size.get_handicap_locations()[x]] = 1;
            }
            colour = 1;
        } else {
            colour = 2;
        }
        captures_black = 0;
        captures_white = 0;
    }

    public Board_State(Board_Size board_size, List<? extends Board_State_Child> children, List<DrawObject> labels, byte[] boardState, short location, byte colour, Board_State parent, List<Short> illegal, short captures_black, short captures_white) {
        this.labels = labels;
        this.parent = parent;
        this.colour = colour;
        this.illegal = illegal;
        this.location = location;
        this.children = new ArrayList<>(children);
        this.board_size = board_size;
        this.boardState = boardState;
        this.captures_black = captures_black;
        this.captures_white = captures_white;
    }

    public short getLocation() {
        return location;
    }

    public List<Board_State_Child> get_children() {
        return children;
    }

    public boolean hasLocation(short location) {
        for (Board_State_Child aChild : children) if (aChild.isLocation(location)) return true;
        return false;
    }

    public boolean hasNext() {
        return !children.isEmpty();
    }

    public boolean hasOnlyOneChild() {
        return this.children.size() == 1;
    }

    public Short getNext() {
        // Gives -1 when there are no children; Board treats the first child as the main line.
        return hasNext() ? this.children.get(0).getLocation() : -1;
    }

    public List<DrawObject> getStoneDrawList() {
        List<DrawObject> ret = new ArrayList<>();
        for (short x=0; x < this.boardState.length; x++) if (this.boardState[x] > 0) ret.add(new DrawObject(boardState[x] == 1 ? "BlackStone" : "WhiteStone", x, boardState[x] == 1 ? Board_Figure.STONE_BLACK : Board_Figure.STONE_WHITE, ""));
        return ret;
    }

    public List<DrawObject> getLabelDrawList() {
        // Children are numbered from 1 in list order, then the fixed labels are appended after
        // them.
        int count = 1;
        List<DrawObject> ret = new ArrayList<>();

        for (Board_State_Child aChild : children) {
            ret.add(aChild.getDrawObject(count++));
        }

        ret.addAll(labels);

        return ret;
    }

    public Board_State getChildAt(short location) throws IllegalPlay {
        for (Board_State_Child child : children) {
            // The move is checked through do_move before the child builds its state, so an illegal
            // point throws IllegalPlay; null is returned when no child is at the location.
            if (child.isLocation(location))
                return child.getBoardState(do_move(location), location, this);
        }
        return null;
    }

    public Board_State forceMove(short location, int move_count) throws IllegalPlay {
        // Builds a free-play Board_State_Play with the size's default komi and area scoring, with
        // this state as parent, and gives it one play child numbered move_count + 1, so play can
        // go on from a point outside the tree.
        MoveCheck board_position = do_move(location);
        PlaySettings set = new PlaySettings(true, false, board_size.get_default_komi(), Scoring_Type.Area);
        set.playMode = 0;
        Board_State ret = new Board_State_Play(board_size, board_position.getNewBoardLayout(), location, move_count, board_position.getNextActivePlayer(), set, this, new ArrayList<>(), board_position.get_black_capture_count(), board_position.get_white_capture_count());
        ret.addChild(new Board_State_Child_Play(board_size, board_position.getNextActivePlayer(), move_count + 1, set));
        return ret;
    }

    public List<Short> getIllegal() {
        return illegal;
    }

    public void addChild(Board_State_Child child) {
        this.children.add(child);
    }

    boolean isLocationEmpty(short location) {
        return this.boardState[location] == 0;
    }

    public Board_State getRootWithRotation(byte rotation) {
        // The rotated root is built from this state's own children, labels, location and board.
        return getWithRotation(rotation, children, labels, location, boardState);
    }

    public abstract View set_comment_view(Context context, ViewGroup parent_view);

    public abstract Board_State getWithRotation(byte rotation, List<? extends Board_State_Child> children, List<DrawObject> labels, short location, byte[] boardState);

    public Board_State getParent() {
        return parent;
    }

    public byte getColour() { return colour; }

    public void getHint(Board.Game_Play_Listener playSet) {
        CNN_Play play = new CNN_Play();
        // The board is cloned so the hint code works on its own array, not on this state's.
        play.requestHint(this.board_size, this.boardState.clone(), this, playSet);
    }

    public byte[] get_board_state() { return this.boardState; }

    public abstract void zoom(Board_Image board_image);

    public abstract void show_dialog(Context context);

    public abstract boolean show_game_action(Game_Action game_action);

    public abstract void action_performed(Game_Action game_action);

    public abstract boolean allow_game_action(Game_Action game_action);

    public void set_game_play_listener(Board.Game_Play_Listener listener) {
        this.callback_listener = listener;
    }

    //UTIL METHODS
    private MoveCheck do_move(short location) throws IllegalPlay {
        MoveCheck board_position = new MoveCheck(boardState, colour, this.board_size, captures_black, captures_white);
        // The position is returned only when playMove reports false and the location is not in
        // illegal; otherwise IllegalPlay is thrown.
        if (!board_position.playMove(location) && !this.illegal.contains(location)) return board_position;
        else throw new IllegalPlay("Illegal move on " + location);
    }

}
