package game.boardstate.helper;

import static org.junit.Assert.assertEquals;

import game.boardstate.Board_State;
import game.boardstate.Board_State_Play;
import game.enums.Board_Size;
import game.enums.Scoring_Type;
import game.errors.IllegalPlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Orientation_SGF_Test
{
    @Test
    public void orientation_mirrors_swaps_and_composes()
    {
        // "qd" is (16, 3) in the top right corner.
        assertEquals(3 * 19 + 2, new Orientation((byte) 1).rotateLocation("qd"));
        assertEquals(15 * 19 + 16, new Orientation((byte) 2).rotateLocation("qd"));
        assertEquals(16 * 19 + 3, new Orientation((byte) 4).rotateLocation("qd"));
        // 7 mirrors through the top right corner's diagonal: qd becomes pc.
        assertEquals(2 * 19 + 15, new Orientation((byte) 7).rotateLocation("qd"));
        assertEquals(400, new Orientation((byte) 7).rotateLocation("tt"));

        // After a swap, a further x mirror acts on y: 4 then 1 is 4 + 2 = 6.
        Orientation composed = new Orientation((byte) 4);
        composed.addOrientation((byte) 1);
        assertEquals(6, composed.getOrientation());
        // 6 is a quarter turn: twice it is a half turn, 3.
        composed.addOrientation((byte) 6);
        assertEquals(3, composed.getOrientation());
        // 7 undoes itself; 16 adds a forced colour.
        Orientation diagonal = new Orientation((byte) 7);
        diagonal.addOrientation((byte) (7 + 16));
        assertEquals(16, diagonal.getOrientation());
        // The byte form read back keeps its forced colour and its transform: 21 is 16 and 5.
        assertEquals(21, new Orientation((byte) 21).getOrientation());
        assertEquals(new Orientation((byte) 5).rotateLocation("qd"), new Orientation((byte) 21).rotateLocation("qd"));
    }

    @Test
    public void orientation_changes_the_words_of_a_comment()
    {
        assertEquals("white plays top left, black answers", new Orientation((byte) 9)
                .changeText("Black plays top right, White answers"));
        assertEquals("left side, bottom", new Orientation((byte) 4).changeText("top side, right"));
    }

    @Test
    public void sgf_writes_size_komi_date_and_moves_with_pass_as_tt() throws IllegalPlay
    {
        Board_State root = new Board_State_Play(Board_Size.SIZE_9_9, true, 5.5f, Scoring_Type.Area, 0);
        List<Board_State> game = new ArrayList<>();
        game.add(root);
        game.add(root.getChildAt((short) 20));
        game.add(game.get(1).getChildAt((short) 400));
        game.add(game.get(2).getChildAt((short) 80));
        assertEquals("(;PC[GOSU]FF[4]GM[1]SZ[9]KM[5.5]DT[" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())
                + "];B[cc];W[tt];B[ii])", SGF_Format.create_sgf(game, true, true).toString());
    }
}
