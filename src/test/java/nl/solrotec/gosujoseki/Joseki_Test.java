/*
 * Walks the joseki tree screen on the bundled data. It covers labelled continuations and comments
 * at the root and after a move, markers from the data, stones the data adds or removes, a chain of
 * single continuations played with next, moves off the tree, the corner picker that mirrors the
 * tree, and the drawn bitmap under a circle mark. Positions are read back as strings of the
 * markers at a point.
 */
package nl.solrotec.gosujoseki;

import static nl.solrotec.gosujoseki.App_Runner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import game.enums.Board_Size;
import game.image.Board_Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Joseki_Test
{
    private static final Board_Size B19 = Board_Size.SIZE_19_19;
    /**
     * Comment of the top right corner's root, used again to check that empty returns there.
     */
    private static final String ROOT = " [Top right corner, empty.\nChoose a numbered first move for black.]";

    @Test
    public void tree_shows_continuations_comments_markers_labels_and_tenuki() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_joseki);
        assertEquals(ROOT, comment(activity));
        assertEquals("[LB]1", point(activity, at(15, 3)));
        assertEquals("[LB]2", point(activity, at(16, 3)));
        assertEquals("[LB]3", point(activity, at(15, 2)));
        assertEquals("[LB]4", point(activity, at(16, 2)));

        // (16, 3) is the 3-4 point. The data gives it a triangle mark, and CS goes with the stone
        // just played.
        tap(activity, B19, 16, 3);
        assertEquals(" [The 3-4 point.\nWhite approaches at 1; A and B are other approaches. White may also play"
                + " elsewhere.]", comment(activity));
        assertEquals("[BlackStone, TR, CS]", point(activity, at(16, 3)));
        assertEquals("[LB]1", point(activity, at(14, 2)));
        assertEquals("[LB]A", point(activity, at(14, 4)));
        assertEquals("[LB]B", point(activity, at(15, 4)));

        // Tenuki lets white play elsewhere and leads to the tree's tenuki node; previous returns
        // to the 3-4 point.
        click(activity, R.id.tenuki);
        assertEquals(" [White played elsewhere (tenuki).\nBlack encloses the corner.]", comment(activity));
        click(activity, R.id.previous);
        assertTrue(comment(activity).startsWith(" [The 3-4 point."));
        // Empty goes back to the root, whose labels are unchanged.
        click(activity, R.id.empty);
        assertEquals(ROOT, comment(activity));
        assertEquals("[LB]2", point(activity, at(16, 3)));
    }

    @Test
    public void stones_from_the_data_and_a_chain_to_its_leaf() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_joseki);
        // The point labelled 1, (15, 3), carries a circle mark from the data.
        tap(activity, B19, 15, 3);
        assertEquals("[BlackStone, CR, CS]", point(activity, at(15, 3)));
        tap(activity, B19, 13, 2);
        tap(activity, B19, 15, 5);
        // The data adds a white stone at qc and a black one at qb, and takes white's nc away.
        assertEquals("[WhiteStone]", point(activity, at(16, 2)));
        assertEquals("[BlackStone]", point(activity, at(16, 1)));
        assertEquals("", point(activity, at(13, 2)));

        click(activity, R.id.empty);
        // From the root, (16, 2) starts a chain where each node has one continuation. Next stays
        // enabled through four moves and turns off at the leaf, which has no comment.
        tap(activity, B19, 16, 2);
        for(int move = 0; move < 4; move++)
        {
            assertTrue(activity.findViewById(R.id.next).isEnabled());
            click(activity, R.id.next);
        }
        // pd, pc, od and nc were played; the chain ends in a leaf.
        assertEquals("[BlackStone, CS]", point(activity, at(13, 2)));
        assertEquals("[WhiteStone]", point(activity, at(14, 3)));
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        assertEquals("", comment(activity));
    }

    @Test
    public void long_press_plays_off_the_tree_and_the_corner_button_mirrors_it() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_joseki);
        // A long press plays off the tree on a point with no continuation, and the comment
        // switches to the move number and the captures.
        long_press(activity, B19, 12, 5);
        assertEquals("[BlackStone, CS]", point(activity, at(12, 5)));
        assertEquals(" [Move 1] [Black] [0] [White] [0]", comment(activity));

        click(activity, R.id.empty);
        click(activity, R.id.select_corner);
        assertEquals(" [Tap the corner where the joseki is shown.]", comment(activity));
        View board = activity.findViewById(R.id.boardImage);
        // A 50 ms touch at a quarter of the width and three quarters of the height picks the
        // bottom left corner. Labels then mirror in both axes, so (15, 3) becomes (18 - 15, 18 -
        // 3) = (3, 15).
        touch_pixels(activity, board.getWidth() / 4f, board.getHeight() * 3 / 4f, Duration.ofMillis(50));
        // The bottom left corner: the tree mirrored in x and in y, and its words too.
        assertEquals(" [bottom left corner, empty.\nChoose a numbered first move for black.]", comment(activity));
        assertEquals("[LB]1", point(activity, at(3, 15)));
        assertEquals("[LB]2", point(activity, at(2, 15)));
        assertEquals("[LB]3", point(activity, at(3, 16)));
        assertEquals("[LB]4", point(activity, at(2, 16)));
    }

    @Test
    public void move_off_the_tree_after_the_slider_goes_back_takes_the_next_number() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_joseki);
        tap(activity, B19, 15, 3);
        tap(activity, B19, 13, 2);
        tap(activity, B19, 15, 5);
        SeekBar slider = activity.findViewById(R.id.history_slider);
        // Moving the slider back to move 1 and idling the looper puts the board at that move. The
        // off-tree long press is then numbered from there, Move 2, not Move 4.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 1, true);
        ShadowLooper.idleMainLooper();
        long_press(activity, B19, 12, 5);
        assertTrue(comment(activity), comment(activity).startsWith(" [Move 2]"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circle_mark_on_a_stone_leaves_the_stone_showing() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_joseki);
        tap(activity, B19, 15, 3);
        assertEquals("[BlackStone, CR, CS]", point(activity, at(15, 3)));
        Board_Image image = activity.findViewById(R.id.boardImage);
        Bitmap drawn = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(drawn));
        // The middle of the point, where Board_Draw puts it on its canvas, in view pixels.
        int canvas = 2 * Math.min(image.getResources().getDisplayMetrics().widthPixels,
                image.getResources().getDisplayMetrics().heightPixels);
        int cell = canvas / 20;
        int edge = (canvas - 18 * cell) / 2;
        float[] middle = {edge + 15 * cell, edge + 3 * cell};
        board_matrix(image).mapPoints(middle);
        int pixel = drawn.getPixel(Math.round(middle[0]), Math.round(middle[1]));
        // A pixel that is dark in all three channels at the point's centre shows that the black
        // stone is still drawn under the circle.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 64 && Color.green(pixel) < 64 && Color.blue(pixel) < 64);
    }
}
