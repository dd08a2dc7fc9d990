package game.boardstate.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import game.enums.Board_Size;
import game.enums.Scoring_Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Calculate_Score_Test
{
    /**
     * 9x9: a black wall on column 3 and a white wall on column 5, so each side has 27 points of
     * its own and column 4 is shared; a white stone sits at (1, 1) in black's side.
     */
    private static Calculate_Score game()
    {
        byte[] board = new byte[81];
        for(int y = 0; y < 9; y++)
        {
            board[y * 9 + 3] = 1;
            board[y * 9 + 5] = 2;
        }
        board[10] = 2;
        return new Calculate_Score(Board_Size.SIZE_9_9, board, (short) 2, (short) 3);
    }

    private static void assertScore(float black, float white, Calculate_Score.Score score)
    {
        assertEquals(black, score.black_score, 0);
        assertEquals(white, score.white_score, 0);
    }

    @Test
    public void area_and_territory_with_a_stone_inside_the_other_side()
    {
        // Black's side touches the white stone, so no one owns it: only stones count there.
        Calculate_Score score = game();
        assertScore(9, 1 + 9 + 27 + 5.5f, score.get_score(Scoring_Type.Area, 5.5f));
        assertScore(2, 3 + 27 + 5.5f, score.get_score(Scoring_Type.Territory, 5.5f));
        assertFalse(score.get_score(Scoring_Type.Area, 5.5f).is_black_winner());
    }

    @Test
    public void marking_a_dead_stone_gives_its_area_to_the_other_side_and_marking_again_restores_it()
    {
        Calculate_Score score = game();
        score.change_location((short) 10);
        assertScore(9 + 27, 9 + 27 + 5.5f, score.get_score(Scoring_Type.Area, 5.5f));
        // Territory counts the dead stone twice: its point and the prisoner. A tie is no black win.
        Calculate_Score.Score territory = score.get_score(Scoring_Type.Territory, 0);
        assertScore(2 + 27 + 1, 3 + 27, territory);
        assertFalse(territory.is_black_winner());
        assertEquals(27, score.get_score_draw_list().stream().filter(o -> o.getLocation() < 81
                && o.getLocation() % 9 < 3).count());

        score.change_location((short) 10);
        assertScore(9, 1 + 9 + 27 + 5.5f, score.get_score(Scoring_Type.Area, 5.5f));
    }
}
