package game.boardstate.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.boardstate.Board_State_Play;
import game.enums.Board_Size;
import game.enums.Scoring_Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MoveCheck_Test
{
    private static final Board_Size B9 = Board_Size.SIZE_9_9;

    /** A 9x9 board from rows of '.', 'B' and 'W'. */
    private static byte[] board(String... rows)
    {
        byte[] board = new byte[81];
        for(int y = 0; y < rows.length; y++)
            for(int x = 0; x < rows[y].length(); x++)
                board[y * 9 + x] = (byte) ".BW".indexOf(rows[y].charAt(x));
        return board;
    }

    private static short at(int x, int y)
    {
        return (short) (y * 9 + x);
    }

    @Test
    public void capture_removes_the_group_and_counts_it()
    {
        // White's two stones on the edge have one liberty left, at (2, 0).
        MoveCheck check = new MoveCheck(board("WW.", "BB."), (byte) 2, B9, (short) 3, (short) 0);
        assertFalse(check.playMove(at(2, 0)));
        byte[] after = check.getNewBoardLayout();
        assertEquals(0, after[at(0, 0)]);
        assertEquals(0, after[at(1, 0)]);
        assertEquals(1, after[at(2, 0)]);
        assertEquals(5, check.get_black_capture_count());
        // Two stones taken: no ko.
        assertTrue(check.getIllegalMoves().isEmpty());
    }

    @Test
    public void suicide_is_illegal_unless_it_captures()
    {
        // Black plays into white's eye at the corner: no liberty, nothing captured.
        MoveCheck check = new MoveCheck(board(".W", "W."), (byte) 2, B9, (short) 0, (short) 0);
        assertTrue(check.playMove(at(0, 0)));
        // The same point is legal when it takes the last liberty of the white stones around it.
        check = new MoveCheck(board(".WB", "WB.", "B.."), (byte) 2, B9, (short) 0, (short) 0);
        assertFalse(check.playMove(at(0, 0)));
        assertEquals(2, check.get_black_capture_count());
    }

    @Test
    public void single_stone_capture_makes_a_ko_and_occupied_points_and_pass()
    {
        MoveCheck check = new MoveCheck(board(".W.", "WBW", "B.B", ".B."), (byte) 1, B9, (short) 0, (short) 0);
        // White takes the black stone at (1, 1) by playing (1, 2); black may not take back at once.
        assertFalse(check.playMove(at(1, 2)));
        assertEquals(Collections.singletonList(at(1, 1)), check.getIllegalMoves());
        assertEquals(1, check.get_white_capture_count());

        // An occupied point is illegal; a pass leaves the board as it is.
        assertTrue(check.playMove(at(0, 1)));
        byte[] before = board("B");
        check = new MoveCheck(before, (byte) 2, B9, (short) 0, (short) 0);
        assertFalse(check.playMove(MoveCheck.PASS));
        assertTrue(Arrays.equals(before, check.getNewBoardLayout()));
    }

    @Test
    public void capture_plane_counts_a_group_once_when_two_of_its_stones_touch_the_point()
    {
        // Black's three stones have one liberty, (1, 1), which two of them touch.
        MoveCheck check = new MoveCheck(board("BBW", "B.W", "WW."), (byte) 1, B9, (short) 0, (short) 0);
        byte[][] planes = check.getAiFeatures20(new Board_State_Play(B9, true, 5.5f, Scoring_Type.Area, 0));
        // Planes 20 to 27 give the size of what a move there takes: 3 stones.
        assertEquals(1, planes[at(1, 1)][22]);
        assertEquals(0, planes[at(1, 1)][25]);
    }
}
