/*
 * Checks Go moves on a flat board array (index = y * side + x) and turns a position into per-point
 * input planes for two neural-network formats. playMove copies the stored layout, places the
 * active player's stone, removes captured groups, flags single-stone ko points and suicide, and
 * leaves the result in fields that the getters return. getAiFeatures20 builds a 28-plane matrix
 * straight from the layout and the move chain. getAiFeatures48 fills a Feature48 in three fixed
 * passes (history, then liberty/capture/ladder/eye data, then self-atari and liberties-after)
 * before encoding it. The ladder helpers build fresh MoveCheck instances for each ply, with the
 * colour arguments swapped so that defender and attacker take turns.
 */
package game.boardstate.helper;

import android.util.Log;

import game.boardstate.Board_State;
import game.enums.Board_Size;
import game.enums.Player_Colour;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class MoveCheck {
    /**
     * An index no board location reaches when side * side is at most 400 (a 19x19 board ends at
     * 360). playMove therefore places no stone for it, because it fails the length check.
     */
    public static final short PASS = 400;
    public static final short RESIGN = -1;
    public static final byte BLACK = 1;
    public static final byte WHITE = 2;
    public static final byte EMPTY = 0;
    /**
     * Returned by get_area_owner when an area touches no stone or touches both colours.
     */
    public static final byte UNKNOWN = -1;
    /**
     * Recursion depth of the ladder search for own groups in atari; the ladder-capture search
     * starts at 79 instead.
     */
    private final short MAXLADDER = 80;
    private final short BOARDSIDE;
    private final short BOARDSIZE;
    private final Board_Size board_size;
    /**
     * The colour that moves next, not the colour that moved last; the full-position constructor
     * flips the colour it is given.
     */
    private final byte activePlayer;
    /**
     * Base position that every playMove call starts from; this class reads it and copies it but
     * never writes into it.
     */
    private final byte[] originalBoardLayout;
    /**
     * Result of the most recent playMove; before any call it is a copy of the base position.
     */
    private byte[] newBoardLayout;
    private boolean isIllegalMove;
    /**
     * Points the next player may not take because of a simple ko; playMove rebuilds the list on
     * each call.
     */
    private List<Short> illegalMoves;
    private short captures_black;
    private short captures_white;
    /**
     * Empty board with black to move and both capture counts at zero.
     */
    public MoveCheck(Board_Size board_size) {
        this.BOARDSIDE = (short)board_size.get_board_size();
        this.BOARDSIZE = (short)(this.BOARDSIDE * this.BOARDSIDE);
        this.board_size = board_size;
        this.activePlayer = BLACK;
        this.captures_black = 0;
        this.captures_white = 0;
        this.originalBoardLayout = board_size.get_empty_board();
        this.newBoardLayout = board_size.get_empty_board();
    }

    /**
     * Empty board where the given colour moves next; no flip happens here, unlike the
     * five-argument constructor.
     */
    public MoveCheck(Board_Size board_size, byte colour) {
        this.BOARDSIDE = (short)board_size.get_board_size();
        this.BOARDSIZE = (short)(this.BOARDSIDE * this.BOARDSIDE);
        this.board_size = board_size;
        this.activePlayer = colour;
        this.captures_black = 0;
        this.captures_white = 0;
        this.originalBoardLayout = board_size.get_empty_board();
        this.newBoardLayout = board_size.get_empty_board();
    }

    /**
     * Takes the layout array as given, without copying it, as the base position; the colour passed
     * is the one that just played.
     */
    public MoveCheck(byte[] boardLayout, byte lastPlayedColour, Board_Size board_size, short captures_black, short captures_white) {
        this.board_size = board_size;
        this.BOARDSIDE = (short)board_size.get_board_size();
        this.BOARDSIZE = (short)(this.BOARDSIDE * this.BOARDSIDE);
        this.activePlayer = this.getNextColour(lastPlayedColour);
        this.captures_black = captures_black;
        this.captures_white = captures_white;
        this.originalBoardLayout = boardLayout;
        this.newBoardLayout = boardLayout.clone();
    }

    /**
     * Returns true when the move is illegal, so callers test !playMove(...) for a legal move. The
     * same result stays readable through isIllegalMove and getNewBoardLayout until the next call.
     */
    public boolean playMove(short location) {
        // Restarting from the base copy lets one instance try several candidate moves from the
        // same position; the ladder search relies on this when it loops over moves with a single
        // MoveCheck.
        this.newBoardLayout = this.originalBoardLayout.clone();
        this.isIllegalMove = false;
        this.illegalMoves = new ArrayList<>();
        // A move counts as legal so far only if it is PASS or an on-board empty point; an occupied
        // point is flagged but the rest of the method still runs.
        if (location == PASS || location >= 0 && location < this.newBoardLayout.length && this.newBoardLayout[location] == EMPTY) {
            //still ok
        } else {
            this.isIllegalMove = true;
        }

        // PASS, RESIGN and any other off-board value skip placement, so the layout stays equal to
        // the base position.
        if (location >= 0 && location < this.originalBoardLayout.length) {
            this.newBoardLayout[location] = this.activePlayer;
            // Captures are removed before the suicide test, so a stone with no liberty of its own
            // is legal when it takes an opposing group.
            List<Short> killedStones = this.checkKillAGroup(this.newBoardLayout, location);

            for (Short stone : killedStones) {
                this.newBoardLayout[stone] = EMPTY;
            }

            // The removed stones are added to the mover's capture count. This count goes on to the
            // next playMove call and into the instances that ladder code builds from this one.
            if (this.activePlayer == Player_Colour.BLACK.get_value()) {
                this.captures_black += (short) killedStones.size();
            } else {
                this.captures_white += (short) killedStones.size();
            }

            // Simple ko: black plays at 20 and takes the lone white stone at 21. The new black
            // stone is a group of one whose only liberty is 21, so 21 becomes illegal for white's
            // immediate retake.
            if (killedStones.size() == 1) {//checks for simple ko
                List<Short> group = this.mapGroup(this.newBoardLayout, location);
                if (group.size() == 1) {
                    List<Short> liberty = this.getGroupLiberty(this.newBoardLayout, group);
                    if (liberty.size() == 1) {
                        this.illegalMoves.add(liberty.get(0));
                    }
                }
            }

            // The group containing the new stone must keep at least one empty neighbour after the
            // captures are removed.
            boolean isSuicide = this.checkIsSuicide(this.newBoardLayout, location);
            if (isSuicide) {
                this.isIllegalMove = true;
            }
        }

        return this.isIllegalMove;
    }

    /**
     * A copy is returned, so a caller cannot change this instance's result by editing the array.
     */
    public byte[] getNewBoardLayout() {
        return this.newBoardLayout.clone();
    }

    public boolean isIllegalMove() {
        return this.isIllegalMove;
    }

    public List<Short> getIllegalMoves() {
        return this.illegalMoves;
    }

    public byte getNextActivePlayer() {
        return this.activePlayer;
    }

    public short get_black_capture_count() {
        return this.captures_black;
    }

    public short get_white_capture_count() {
        return this.captures_white;
    }

    /**
     * Flood-fills from the point; on an empty point it returns the connected empty region, which
     * suits get_area_owner.
     */
    public List<Short> get_group(byte[] board, short location) {
        return this.mapGroup(board, location);
    }

    /**
     * Returns the single colour of all stones bordering the area, or UNKNOWN when it touches both
     * colours or no stone at all; an empty list also gives UNKNOWN. Empty neighbours are skipped, so
     * only stones decide the owner.
     */
    public byte get_area_owner(byte[] board, List<Short> area) {
        byte owner = UNKNOWN;
        Iterator<Short> areaIterator = area.iterator();

        while (areaIterator.hasNext()) {
            short location = areaIterator.next();
            List<Short> neighbors = this.getNeighborLocations(location);
            Iterator<Short> neighborIterator = neighbors.iterator();

            while (neighborIterator.hasNext()) {
                short neighbor = neighborIterator.next();
                byte colour = board[neighbor];
                if (colour != EMPTY) {
                    if (owner == UNKNOWN) {
                        owner = colour;
                    } else if (owner != colour) {
                        return UNKNOWN;
                    }
                }
            }
        }

        return owner;
    }

    /**
     * Uses a copy of the base position and the colour to move. The history is read most recent
     * first (index 0 is the last move), and the illegal list marks points as forbidden on top of
     * the occupied ones.
     */
    public byte[][] getAiFeatures48(List<Short> history, List<Short> illegal) {
        return this.generateFeaturesCNN48(this.originalBoardLayout.clone(), this.activePlayer, history, illegal).generateFeaturesCNN();
    }

    /**
     * The "own" planes follow lastMove's colour, not activePlayer.
     */
    public byte[][] getAiFeatures20(Board_State lastMove) {
        return this.generateInputCNNV2(this.originalBoardLayout.clone(), lastMove);
    }

    /**
     * Plane layout of the 28-wide row per point: 0 opponent stone, 1 own stone, 2 empty, 3 set on
     * every point, 4-11 liberties 1-8, 12-18 age of the last seven moves, 19 older occupied stone,
     * 20-27 stones an empty point would capture (1-8).
     */
    private byte[][] generateInputCNNV2(byte[] boardState, Board_State lastMove) {//generate an input Matrix
        int[] dims = {BOARDSIZE, 28};
        byte[][] boardStateAI = new byte[dims[0]][dims[1]];
        byte currentColour = lastMove.getColour();

        for (short x = 0; x < boardState.length; x++) {//generate board state
            if (boardState[x] == EMPTY) {//if location is empty
                boardStateAI[x][2] = 1;//set board location empty
                // Capture potential is measured for the colour of lastMove against the other
                // colour.
                setKillCount(boardStateAI, boardState, x, currentColour);//set action potential on location
            } else {//if location is not empty
                boardStateAI[x][19] = 1;//set location to occupied
                if (boardState[x] == currentColour) {//if stone is active player's
                    boardStateAI[x][1] = 1;//set stone to active played
                } else { //if stone belongs to opponent
                    boardStateAI[x][0] = 1;//set to opponent
                }
                // Counts the liberties of the whole group, so every stone of a group gets the same
                // plane.
                int libertyCount = getLibertyCount(boardState, x);//get liberty
                if (libertyCount > 8) {
                    libertyCount = 8;
                }
                if (libertyCount == 0) {
                    Log.d("illigal liberty", "" + libertyCount);
                }
                // With 3 liberties the bit lands on plane 6. The cap of 8 keeps the index at 11 or
                // below, so it never runs into the age planes.
                boardStateAI[x][libertyCount + 3] = 1;//set liberty on board location
            }
            // Plane 3 is written after the liberty bit, so it ends up 1 on every point whatever
            // branch ran.
            boardStateAI[x][3] = 1;
        }
        // lastMove gets plane 12, its parent 13, and so on up to 18. A stone marked here loses its
        // plane-19 bit, so each occupied point keeps exactly one of planes 12-19.
        int age = 12; // set age planes (12-18)
        Board_State state = lastMove;
        while (state != null && age < 19) {
            short location = state.getLocation(); //get location of the stone
            // PASS (400) lies past the array for boards up to 20x20, so passes still use up an age
            // step but mark no point.
            if (location < boardState.length){//skip passes and other locations off the board
                boardStateAI[location][19] = 0; // clear the plane for older stones
                boardStateAI[location][age] = 1; // set to active plane
            }
            age++;
            state = state.getParent();
        }

        return boardStateAI;
    }

    /**
     * A set removes duplicates when stones of the group share an empty neighbour.
     */
    private int getLibertyCount(byte[] boardState, short location) {
        HashSet<Short> liberty = new HashSet<>();
        for (short stone : mapGroup(boardState, location)) {
            for (short oneStoneLiberty : getStonesAround(boardState, stone, EMPTY)) {
                liberty.add(oneStoneLiberty);
            }
        }
        return liberty.size();
    }

    /**
     * Adds up the sizes of the opposing groups next to this empty point whose only liberty is this
     * point, that is, the stones a move here would remove.
     */
    private void setKillCount(byte[][] boardStateAI, byte[] boardState, short location, byte currentColour) {
        byte nextColour = getNextColour(currentColour);
        List<Short> enemyStones = getStonesAround(boardState, location, nextColour);
        int deadStones = 0;
        // Stones of groups already looked at, so a group touching this point twice counts once.
        HashSet<Short> counted = new HashSet<>();
        for (short enemyStone : enemyStones) {
            // Two stones of one group can both touch the point; without this skip that group would
            // be counted twice.
            if (counted.contains(enemyStone)) continue;
            HashSet<Short> liberty = new HashSet<>();
            List<Short> group = mapGroup(boardState, enemyStone);
            counted.addAll(group);
            for (short groupStone : group) {
                for (short oneStoneLiberty : getStonesAround(boardState, groupStone, EMPTY)) {
                    liberty.add(oneStoneLiberty);
                }
            }
            // The point itself is empty and next to the group, so a single liberty can only be
            // this point.
            if (liberty.size() == 1) {
                deadStones += group.size();
            }
        }
        if (deadStones > 0) {
            if (deadStones > 8) {
                deadStones = 8;
            }
            // Opposing groups of 2 and 3 stones both in atari here sum to 5, which sets plane 24;
            // any total above 8 sets plane 27.
            boardStateAI[location][deadStones + 19] = 1;
        }
    }

    /**
     * The order matters: generateLibertyAfter_SelfAtari reads captureFeature, which
     * generateLiberty_Capture fills, to decide where captures must be worked out.
     */
    private Feature48 generateFeaturesCNN48(byte[] board, byte activeColour, List<Short> history, List<Short> illegal) {
        Feature48 cnn = new Feature48(board, this.BOARDSIZE, activeColour, illegal);
        this.generateHistory(cnn, history);
        this.generateLiberty_Capture(cnn);
        this.generateLibertyAfter_SelfAtari(cnn);//also marks suicide moves as illegal
        return cnn;
    }

    private void generateHistory(Feature48 cnn, List<Short> history) {
        for (short x = 0; x < cnn.boardFeature.length; x++) {//set older than X
            if (cnn.boardFeature[x] != EMPTY) {//if stone is occupied
                // Every stone starts at the oldest age (7 for 8 history planes), so stones older
                // than the history window share the last plane.
                cnn.historyFeature[x] = (byte) (cnn.featureCount[2] - 1);//set history to the oldest age this neural network can track
            }
        }
        // Index 0 is taken as the newest move. Only the first 8 entries are read, and a smaller
        // index replaces a larger one when the same point appears twice.
        for (byte x = 0; x < cnn.featureCount[2] && history.size() > x; x++) {//set the age of the last X moves
            if (history.get(x) < cnn.boardSize) {//only if location is present on the board
                // Empty points keep 0 and are never lowered. A move at index 7 leaves the stone at
                // 7, which is already its value.
                if (x < cnn.historyFeature[history.get(x)]) {//only if x is more recent than the stored age
                    cnn.historyFeature[history.get(x)] = x;
                }
            }
        }
    }

    private void generateLiberty_Capture(Feature48 cnn) {
        for (short x = 0; x < cnn.boardFeature.length; x++) {
            // A zero liberty count marks a stone whose group has not been mapped yet, so each
            // group with liberties is mapped only once.
            if (cnn.boardFeature[x] != EMPTY && cnn.libertyFeature[x] == 0) {//for each group on the board which has not been checked yet
                List<Short> group = this.mapGroup(cnn.boardFeature, x);
                List<Short> liberty = this.getGroupLiberty(cnn.boardFeature, group);
                byte libertyCount = (byte) liberty.size();

                for (short stone : group) {//set active feature to group liberty count
                    cnn.libertyFeature[stone] = libertyCount;
                }

                //groups in atari: capture potential or escape route
                if (libertyCount == 1) {
                    // An opposing group in atari: its last liberty is a capture point, and the
                    // sizes of several such groups sharing that point add up.
                    if (cnn.boardFeature[group.get(0)] != cnn.activePlayer) {//if group is opponent's
                        byte groupSize = (byte) group.size();
                        int location = liberty.iterator().next();
                        if (cnn.captureFeature[location] == 0) {
                            cnn.captureFeature[location] += groupSize;//add enemy group size to capture potential
                        } else {
                            cnn.captureFeature[location] += groupSize;//add enemy group size to existing capture potential
                        }
                    } else {//if group is own stone
                        // An own group in atari: check whether running at its last liberty gets
                        // out of a ladder.
                        this.generateLadderEscapeFeature(cnn, group, liberty.iterator().next());//generate escape route
                    }
                }

                if (cnn.boardFeature[group.get(0)] != cnn.activePlayer) {//opponent's group
                    // Only opposing groups with exactly two liberties are ladder candidates; each
                    // liberty is tried as the first attacking move.
                    if (libertyCount == 2) {//if active group is a capturable ladder
                        this.generateLadderCapturefeature(cnn, group, new ArrayList<>(liberty));//for each liberty, generate ladder capture effect
                    }
                } else {
                    for (short stone : liberty) {
                        // Liberties of own groups that are true eyes are recorded, and the encoder
                        // leaves plane 46 unset there.
                        if (this.isTrueEye(cnn.boardFeature, stone, cnn.activePlayer, new HashSet<>())) {//set stone as essential feature
                            cnn.sensiblenessFeature[stone] = 1;//this plane enables more detailed pass sensibleness detection
                        }
                    }
                }

            }
        }
    }

    /**
     * Plays the active colour on each point not yet marked illegal and records what follows. A
     * point whose new group has no liberty is marked illegal. With one liberty,
     * selfAtariSizeFeature holds group size minus one and libertyAfterFeature is 0. With more,
     * selfAtariSizeFeature is -1 and libertyAfterFeature holds liberties minus one, capped at 10.
     */
    private void generateLibertyAfter_SelfAtari(Feature48 cnn) {
        byte[] boardLayout = cnn.boardFeature.clone();
        boolean resetBoard = false;
        for (short x = 0; x < boardLayout.length; x++) {
            if (cnn.illegalLocation[x] == 0) {
                boardLayout[x] = cnn.activePlayer;

                // Stones are removed only at points that generateLiberty_Capture found to capture,
                // so non-capturing tries skip the kill search.
                if (cnn.captureFeature[x] > 0) {
                    List<Short> killedStones = this.checkKillAGroup(boardLayout, x);

                    for (short stone : killedStones) {
                        boardLayout[stone] = EMPTY;
                    }

                    resetBoard = true;
                }

                List<Short> group = this.mapGroup(boardLayout, x);
                List<Short> liberty = this.getGroupLiberty(boardLayout, group);
                switch (liberty.size()) {
                    case 0:
                        cnn.illegalLocation[x] = 1;
                        break;
                    case 1:
                        cnn.selfAtariSizeFeature[x] = (byte) (group.size() - 1);
                        cnn.libertyAfterFeature[x] = 0;
                        break;
                    default:
                        cnn.selfAtariSizeFeature[x] = -1;
                        cnn.libertyAfterFeature[x] = (byte) Math.min(liberty.size() - 1, 10);
                }

                // After captures several stones changed, so the whole board is copied back;
                // otherwise clearing the single trial stone restores it.
                if (resetBoard) {
                    resetBoard = false;
                    boardLayout = cnn.boardFeature.clone();
                } else {
                    boardLayout[x] = EMPTY;
                }
            }
        }

    }

    /**
     * For an opposing group with liberties A and B, the attacker plays A and the group then tries
     * to escape at B, and the same is done the other way round. A point is marked when the attack
     * there is legal and the search says the group stays caught.
     */
    private void generateLadderCapturefeature(Feature48 cnn, List<Short> group, List<Short> liberty) {
        byte groupColour = cnn.boardFeature[group.get(0)];
        // Passing the group's colour as the last player makes the active player the attacker.
        MoveCheck boardState = new MoveCheck(cnn.boardFeature, groupColour, this.board_size, this.captures_black, this.captures_white);
        if (!boardState.playMove(liberty.get(0))) {
            byte[] board = boardState.getNewBoardLayout();
            // Escape moves for the defender are its own liberty plus the last liberty of any
            // attacking group it now has in atari; the ko point from the attack is removed from
            // them.
            HashSet<Short> captureMoves = this.getKillMoveSurroundingGroup(board, group);

            for (short illegalMove : boardState.getIllegalMoves()) {
                captureMoves.remove(illegalMove);
            }

            if (this.isGroupInLadder(board, new ArrayList<>(group), groupColour, cnn.activePlayer, 79, liberty.get(1), captureMoves)) {
                cnn.ladderCaptureFeature[liberty.get(0)] = 1;
            }
        }

        if (!boardState.playMove(liberty.get(1))) {
            byte[] board = boardState.getNewBoardLayout();
            HashSet<Short> captureMoves = this.getKillMoveSurroundingGroup(board, group);

            for (short illegalMove : boardState.getIllegalMoves()) {
                captureMoves.remove(illegalMove);
            }

            if (this.isGroupInLadder(board, new ArrayList<>(group), groupColour, cnn.activePlayer, 79, liberty.get(0), captureMoves)) {
                cnn.ladderCaptureFeature[liberty.get(1)] = 1;
            }
        }

    }

    /**
     * The search gets no capture moves, so the only first escape it tries is extending at the last
     * liberty; a liberty is marked when that run does not end in capture.
     */
    private void generateLadderEscapeFeature(Feature48 cnn, List<Short> group, short liberty) {
        byte[] board = cnn.boardFeature.clone(); //marks the liberty of an own group in atari when the group can escape the ladder
        if (!this.isGroupInLadder(board, group, cnn.activePlayer, this.getNextColour(cnn.activePlayer), MAXLADDER, liberty, new HashSet<>())) {
            cnn.ladderEscapeFeature[liberty] = 1;
        }

    }

    /**
     * Defender's turn. It tries every capture move plus the extension at the given liberty, each
     * from the same board. It returns false as soon as one move leaves the group with three or
     * more liberties, or with two liberties that the attacker cannot take. It returns true when
     * every move fails, and also when the depth reaches zero, so a very long chase counts as a
     * capture.
     */
    private boolean isGroupInLadder(byte[] board, List<Short> group, byte groupColour, byte opponentColour, int depth, short liberty, HashSet<Short> captureMoves) {
        if (depth <= 0) {//return true if ladder length is reached
            return true;
        } else {
            // opponentColour is passed as the last player, so the defender's colour moves on this
            // instance.
            MoveCheck boardState = new MoveCheck(board, opponentColour, this.board_size, this.captures_black, this.captures_white);
            HashSet<Short> possibleMoves = new HashSet<>(captureMoves);
            possibleMoves.add(liberty);
            Iterator<Short> moveIterator = possibleMoves.iterator();

            while (true) {
                while (moveIterator.hasNext()) {
                    short move = moveIterator.next();
                    if (!boardState.playMove(move)) {//if the escape move is legal
                        byte[] newBoard = boardState.getNewBoardLayout();
                        List<Short> newGroup = this.mapGroup(newBoard, group.get(0));
                        List<Short> newLiberty = this.getGroupLiberty(newBoard, newGroup);
                        // Zero or one liberty after the move means this escape fails, and the next
                        // candidate is tried.
                        switch (newLiberty.size()) {
                            case 0:
                            case 1:
                                break;
                            case 2:
                                // Two liberties: the ladder goes on, with new capture moves worked
                                // out for the next defender turn.
                                HashSet<Short> newCaptureMoves = this.getKillMoveSurroundingGroup(newBoard, newGroup);
                                if (!this.isLadderCapturePossible(newBoard, newGroup, groupColour, opponentColour, depth - 1, newLiberty, newCaptureMoves, boardState.getIllegalMoves())) {
                                    return false;
                                }
                                break;
                            default:
                                if (newLiberty.size() < 2) {
                                    System.out.println("should not happen!!!!!!!!!!!!!!!!!!!!!!!! ");
                                }
                                return false;
                        }
                    }
                }
                return true;//no escape move saves the group
            }
        }
    }

    /**
     * Attacker's turn against a group with two liberties. Points in illegalMoves, the ko points
     * from the defender's last move, are skipped. It succeeds if, after either attack, the
     * defender at the other liberty still cannot escape.
     */
    private boolean isLadderCapturePossible(byte[] board, List<Short> group, byte groupColour, byte opponentColour, int depth, List<Short> liberty, HashSet<Short> captureMoves, List<Short> illegalMoves) {
        if (depth <= 0) {//return true if ladder length is reached
            return true;
        } else {
            // groupColour is passed as the last player, so the attacker moves on this instance.
            MoveCheck boardState = new MoveCheck(board, groupColour, this.board_size, this.captures_black, this.captures_white);
            if (!illegalMoves.contains(liberty.get(0)) && !boardState.playMove(liberty.get(0))) {//if the attack on this liberty is legal
                byte[] newBoard = boardState.getNewBoardLayout();
                HashSet<Short> newCaptureMoves = this.getKillMoveSurroundingGroup(newBoard, group);

                for (short illegalMove : boardState.getIllegalMoves()) {
                    newCaptureMoves.remove(illegalMove);
                }

                if (this.isGroupInLadder(newBoard, new ArrayList<>(group), groupColour, opponentColour, depth - 1, liberty.get(1), newCaptureMoves)) {
                    return true;
                }
            }

            if (!illegalMoves.contains(liberty.get(1)) && !boardState.playMove(liberty.get(1))) {//if the attack on this liberty is legal
                byte[] newBoard = boardState.getNewBoardLayout();
                // Attacking at the second liberty counts only when the attacking stone's own group
                // keeps more than one liberty, so a self-atari attack is not followed.
                List<Short> stoneLiberty = this.getGroupLiberty(newBoard, this.mapGroup(newBoard, liberty.get(1)));
                HashSet<Short> newCaptureMoves = this.getKillMoveSurroundingGroup(newBoard, group);

                for (short illegalMove : boardState.getIllegalMoves()) {
                    newCaptureMoves.remove(illegalMove);
                }

                if (stoneLiberty.size() > 1 && this.isGroupInLadder(newBoard, new ArrayList<>(group), groupColour, opponentColour, depth - 1, liberty.get(0), newCaptureMoves)) {
                    return true;
                }
            }

            return false;//if capture fails in all attacks, return false (not possible)
        }
    }

    /**
     * Any value other than WHITE, including EMPTY, maps to WHITE.
     */
    private byte getNextColour(byte currentColour) {
        return currentColour == WHITE?BLACK:WHITE;
    }

    /**
     * Returns the stones of every opposing group next to the given stone that has no empty
     * neighbour left; the caller then clears them.
     */
    private List<Short> checkKillAGroup(byte[] boardLayout, short location) {
        byte opponentColour = this.getNextColour(boardLayout[location]);
        List<Short> enemyStonesAround = this.getStonesAround(boardLayout, location, opponentColour);
        List<Short> deadStones = new ArrayList<>();
        Iterator<Short> enemyIterator = enemyStonesAround.iterator();

        while (enemyIterator.hasNext()) {
            short enemyStone = enemyIterator.next();
            List<Short> enemyGroup = this.mapGroup(boardLayout, enemyStone);
            if (!this.isGroupAlive(boardLayout, enemyGroup)) {
                deadStones.addAll(enemyGroup);
            }
        }
        return deadStones;
    }

    /**
     * A set merges liberties shared by neighbouring stones, and the list copy gives callers
     * indexed access.
     */
    private List<Short> getGroupLiberty(byte[] boardLayout, List<Short> group) {
        HashSet<Short> liberty = new HashSet<>();
        Iterator<Short> stoneIterator = group.iterator();

        while (stoneIterator.hasNext()) {
            short stone = stoneIterator.next();
            Iterator<Short> libertyIterator = this.getStonesAround(boardLayout, stone, EMPTY).iterator();

            while (libertyIterator.hasNext()) {
                short oneStoneLiberty = libertyIterator.next();
                liberty.add(oneStoneLiberty);
            }
        }
        return new ArrayList<>(liberty);
    }

    /**
     * Called after captures are removed; true when the group containing the point has no empty
     * neighbour.
     */
    private boolean checkIsSuicide(byte[] boardLayout, short location) {
        List<Short> group = this.mapGroup(boardLayout, location);
        return !this.isGroupAlive(boardLayout, group);
    }

    /**
     * Orthogonal neighbours holding the given value, in the order left, right, above, below.
     */
    private List<Short> getStonesAround(byte[] boardLayout, short location, byte sameColour) {
        List<Short> ret = new ArrayList<>();
        // Bounds are checked on x and y, so on a 9x9 board point 8 (x 8, y 0) has no right
        // neighbour and does not wrap to point 9.
        int x = location % this.BOARDSIDE;
        int y = location / this.BOARDSIDE;
        if (this.isSameColor(boardLayout, x - 1, y, sameColour)) {
            ret.add((short) (x - 1 + this.BOARDSIDE * y));
        }

        if (this.isSameColor(boardLayout, x + 1, y, sameColour)) {
            ret.add((short) (x + 1 + this.BOARDSIDE * y));
        }

        if (this.isSameColor(boardLayout, x, y - 1, sameColour)) {
            ret.add((short) ((y - 1) * this.BOARDSIDE + x));
        }

        if (this.isSameColor(boardLayout, x, y + 1, sameColour)) {
            ret.add((short) ((y + 1) * this.BOARDSIDE + x));
        }
        return ret;
    }

    /**
     * Last liberties of the opposing groups that border the group and are in atari. Playing one of
     * them captures a surrounding group, which is how a laddered group can break out.
     */
    private HashSet<Short> getKillMoveSurroundingGroup(byte[] board, List<Short> group) {
        byte opponentColour = this.getNextColour(board[group.get(0)]);
        HashSet<Short> surroundingEnemyStones = new HashSet<>();
        HashSet<Short> surroundingEnemyGroups = new HashSet<>();
        HashSet<Short> killMoves = new HashSet<>();
        Iterator<Short> stoneIterator = group.iterator();

        while (stoneIterator.hasNext()) {
            short groupStone = stoneIterator.next();
            surroundingEnemyStones.addAll(this.getStonesAround(board, groupStone, opponentColour));
        }

        stoneIterator = surroundingEnemyStones.iterator();

        while (stoneIterator.hasNext()) {
            short enemyStone = stoneIterator.next();
            // Stones already mapped into a group are skipped, so each surrounding group is looked
            // at once.
            if (!surroundingEnemyGroups.contains(enemyStone)) {
                List<Short> surroundingGroup = this.mapGroup(board, enemyStone);
                surroundingEnemyGroups.addAll(surroundingGroup);
                List<Short> surroundingGroupLiberty = this.getGroupLiberty(board, surroundingGroup);
                if (surroundingGroupLiberty.size() == 1) {
                    killMoves.add(surroundingGroupLiberty.get(0));
                }
            }
        }
        return killMoves;
    }

    private List<Short> getNeighborLocations(short location) {
        List<Short> ret = new ArrayList<>();
        int x = location % this.BOARDSIDE;
        int y = location / this.BOARDSIDE;
        if (this.isOnBoard(x - 1, y)) {
            ret.add((short) (x - 1 + this.BOARDSIDE * y));
        }

        if (this.isOnBoard(x + 1, y)) {
            ret.add((short) (x + 1 + this.BOARDSIDE * y));
        }

        if (this.isOnBoard(x, y - 1)) {
            ret.add((short) ((y - 1) * this.BOARDSIDE + x));
        }

        if (this.isOnBoard(x, y + 1)) {
            ret.add((short) ((y + 1) * this.BOARDSIDE + x));
        }
        return ret;
    }

    /**
     * Diagonal neighbours on the board: four in the middle, two on an edge, one in a corner.
     */
    private List<Short> getDiagonalLocations(short location) {
        List<Short> ret = new ArrayList<>();
        int x = location % this.BOARDSIDE;
        int y = location / this.BOARDSIDE;
        if (this.isOnBoard(x - 1, y - 1)) {
            ret.add((short) (x - 1 + (y - 1) * this.BOARDSIDE));
        }
        if (this.isOnBoard(x + 1, y - 1)) {
            ret.add((short) (x + 1 + (y - 1) * this.BOARDSIDE));
        }
        if (this.isOnBoard(x - 1, y + 1)) {
            ret.add((short) (x - 1 + (y + 1) * this.BOARDSIDE));
        }
        if (this.isOnBoard(x + 1, y + 1)) {
            ret.add((short) (x + 1 + (y + 1) * this.BOARDSIDE));
        }
        return ret;
    }

    private boolean isSameColor(byte[] boardLayout, int x, int y, byte sameColour) {
        return x >= 0 && y >= 0 && x < this.BOARDSIDE && y < this.BOARDSIDE && boardLayout[this.BOARDSIDE * y + x] == sameColour;
    }

    /**
     * Breadth-first flood fill that uses the result list as its queue. It collects every point
     * orthogonally joined to the start that holds the same value, stones or empties alike.
     */
    private List<Short> mapGroup(byte[] boardLayout, short location) {
        byte sameColour = boardLayout[location];
        List<Short> ret = new ArrayList<>();
        ret.add(location);
        for (int count = 0; count < ret.size(); ++count) {
            short activeLocation = ret.get(count);
            List<Short> friendlyStonesAround = this.getStonesAround(boardLayout, activeLocation, sameColour);
            Iterator<Short> friendIterator = friendlyStonesAround.iterator();

            while (friendIterator.hasNext()) {
                short friendlyStone = friendIterator.next();
                if (!ret.contains(friendlyStone)) {
                    ret.add(friendlyStone);
                }
            }
        }
        return ret;
    }

    /**
     * True as soon as any stone in the group has an empty neighbour; an empty group list gives
     * false.
     */
    private boolean isGroupAlive(byte[] boardLayout, List<Short> group) {
        Iterator<Short> stoneIterator = group.iterator();

        short location;
        do {
            if (!stoneIterator.hasNext()) {
                return false;
            }
            location = stoneIterator.next();
        } while (!this.hasLiberty(boardLayout, location));

        return true;
    }

    private boolean hasLiberty(byte[] boardLayout, short location) {
        int x = location % this.BOARDSIDE;
        int y = location / this.BOARDSIDE;
        return this.isLiberty(boardLayout, x - 1, y) || this.isLiberty(boardLayout, x + 1, y) || this.isLiberty(boardLayout, x, y - 1) || this.isLiberty(boardLayout, x, y + 1);
    }

    private boolean isLiberty(byte[] boardLayout, int x, int y) {
        return x >= 0 && y >= 0 && x < this.BOARDSIDE && y < this.BOARDSIDE && boardLayout[this.BOARDSIDE * y + x] == EMPTY;
    }

    /**
     * An empty point counts as a true eye when all its orthogonal neighbours are the given colour
     * and few enough diagonals are bad. A diagonal is bad when it holds an opposing stone, or when
     * it is empty and not itself an eye. visited stops the recursion from looping between
     * neighbouring empty points, and an already visited diagonal counts as fine.
     */
    private boolean isTrueEye(byte[] boardLayout, short location, byte colour, HashSet<Short> visited) {
        if (boardLayout[location] != EMPTY) {//if location is occupied
            return false; //it's not an eye
        } else {
            visited.add(location);//set location to visited
            List<Short> neighbors = this.getNeighborLocations(location);
            Iterator<Short> neighborIterator = neighbors.iterator();

            short neighbor;
            do {
                if (!neighborIterator.hasNext()) {//if all neighbors are own stones
                    // A middle point (4 neighbours) accepts one bad diagonal; on an edge or corner
                    // a single bad diagonal breaks the eye.
                    boolean maxWrongDiagonals = neighbors.size() == 4;//at the edge of the board no wrong diagonal is allowed, else 1
                    int countWrongDiagonals = 0;
                    Iterator<Short> diagonalIterator = this.getDiagonalLocations(location).iterator();//for each diagonal
                    while (true) {
                        while (diagonalIterator.hasNext()) {
                            short diagonal = diagonalIterator.next();
                            byte value = boardLayout[diagonal];
                            if (value != colour) {//if diagonal is empty or an opposing stone
                                if (value == EMPTY) {//if point not occupied
                                    if (!visited.contains(diagonal) && !this.isTrueEye(boardLayout, diagonal, colour, visited)) {//if diagonal point is not visited and not an eye
                                        ++countWrongDiagonals;//add 1 false diagonal
                                    }
                                } else {//if point is occupied by opposing stone
                                    ++countWrongDiagonals;//add 1 false diagonal
                                }
                            }

                            if (countWrongDiagonals > (maxWrongDiagonals ? 1 : 0)) {
                                return false;
                            }
                        }

                        return true;
                    }
                }
                // The loop stops at the first neighbour that is not the given colour, which makes
                // the point not an eye.
                neighbor = neighborIterator.next();
            } while (boardLayout[neighbor] == colour);

            return false;
        }
    }


    private boolean isOnBoard(int x, int y) {
        return x >= 0 && y >= 0 && x < this.BOARDSIDE && y < this.BOARDSIDE;
    }

    // per-location values of the 48 input planes; featureStart/featureCount give each feature's planes
    private class Feature48 {
        /**
         * Each field holds one value per point; generateFeaturesCNN turns it into one-hot bits
         * inside the feature's range of planes.
         */
        final byte featurePlanes;
        final byte[] featureCount;
        final byte[] featureStart;
        final int boardSize;
        final byte activePlayer;
        final byte[] boardFeature;
        final byte[] illegalLocation;
        final byte[] historyFeature;
        final byte[] libertyFeature;
        final byte[] captureFeature;
        final byte[] selfAtariSizeFeature;
        final byte[] libertyAfterFeature;
        final byte[] ladderCaptureFeature;
        final byte[] ladderEscapeFeature;
        final byte[] sensiblenessFeature;

        Feature48(byte[] board, int boardSize, byte activePlayer, List<Short> illegal) {
            this.featurePlanes = 48;
            // Plane counts per feature: stone colour, constant ones, history, liberties, capture
            // size, self-atari size, liberties after the move, ladder capture, ladder escape,
            // sensibleness, and a last single plane.
            this.featureCount = new byte[]{3, 1, 8, 8, 8, 8, 8, 1, 1, 1, 1};
            // Running sums of featureCount, so feature i starts at featureStart[i] and the eleven
            // features fill planes 0-47.
            this.featureStart = new byte[]{0, 3, 4, 12, 20, 28, 36, 44, 45, 46, 47};
            this.boardSize = boardSize;
            this.activePlayer = activePlayer;
            this.boardFeature = board;
            this.illegalLocation = new byte[boardSize];
            this.historyFeature = new byte[boardSize];
            this.libertyFeature = new byte[boardSize];
            this.captureFeature = new byte[boardSize];
            this.selfAtariSizeFeature = new byte[boardSize];
            this.libertyAfterFeature = new byte[boardSize];
            this.ladderCaptureFeature = new byte[boardSize];
            this.ladderEscapeFeature = new byte[boardSize];
            this.sensiblenessFeature = new byte[boardSize];
            this.setIllegalMoves(illegal);
        }

        /**
         * Occupied points get the colour, history and liberty planes. Empty points get the empty
         * plane and, unless illegal, the move-result planes. Every point gets the constant plane
         * 3.
         */
        byte[][] generateFeaturesCNN() {
            int[] dims = new int[]{this.boardSize, 48};
            byte[][] featureCNN = new byte[dims[0]][dims[1]];

            for(short x = 0; x < this.boardFeature.length; ++x) {
                if (this.boardFeature[x] == EMPTY) {
                    featureCNN[x][this.featureStart[0] + 2] = 1;
                    if (this.illegalLocation[x] == 0) {
                        this.setOneHot(featureCNN, x, 4, this.captureFeature[x]);
                        // A value of -1 means the move does not self-atari, so no self-atari plane
                        // is set.
                        if (this.selfAtariSizeFeature[x] >= 0) {
                            this.setOneHot(featureCNN, x, 5, this.selfAtariSizeFeature[x]);
                        }

                        this.setOneHot(featureCNN, x, 6, this.libertyAfterFeature[x]);
                        featureCNN[x][this.featureStart[7]] = this.ladderCaptureFeature[x];
                        featureCNN[x][this.featureStart[8]] = this.ladderEscapeFeature[x];
                        // Plane 46 is set on legal empty points that are not true eyes of the
                        // active player.
                        if (this.sensiblenessFeature[x] == 0) {
                            featureCNN[x][this.featureStart[9]] = 1;
                        }
                    }
                } else {
                    if (this.boardFeature[x] == this.activePlayer) {
                        featureCNN[x][this.featureStart[0]] = 1;
                    } else {
                        featureCNN[x][this.featureStart[0] + 1] = 1;
                    }

                    this.setOneHot(featureCNN, x, 2, this.historyFeature[x]);
                    // Liberty counts start at 1, so one liberty maps to plane 12 and eight or more
                    // to plane 19.
                    this.setOneHot(featureCNN, x, 3, this.libertyFeature[x] - 1);
                }

                featureCNN[x][this.featureStart[1]] = 1;
            }

            return featureCNN;
        }

        private void setOneHot(byte[][] features, short location, int feature, int value) {
            // Values above the feature's last plane are clamped onto it; for example a capture of
            // 11 stones sets plane 20 + 7 = 27.
            features[location][this.featureStart[feature] + Math.min(value, this.featureCount[feature] - 1)] = 1;
        }

        /**
         * Every occupied point is illegal, and the points in the given list are added on top.
         */
        private void setIllegalMoves(List<Short> illegal) {
            for(int x = 0; x < this.boardFeature.length; ++x) {
                if (this.boardFeature[x] != EMPTY) {
                    this.illegalLocation[x] = 1;
                }
            }

            for (short location : illegal){
                this.illegalLocation[location] = 1;
            }
        }
    }
}
