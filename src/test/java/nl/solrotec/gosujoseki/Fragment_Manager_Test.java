/*
 * Checks the screen history kept by Fragment_Manager. Adding a screen that is already listed moves
 * it to the top, and each board size counts as its own screen. Stepping back yields each earlier
 * screen once, until only one entry remains.
 */
package nl.solrotec.gosujoseki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import game.enums.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Fragment_Manager_Test
{
    @Test
    public void history_keeps_one_entry_a_screen_and_steps_back()
    {
        Fragment_Manager history = new Fragment_Manager();
        Fragment_Board play = Fragment_Board.create_new(Component.Play19);
        Fragment_Board joseki = Fragment_Board.create_new(Component.Joseki);
        // With only one screen added there is nothing to go back to, so has_previous is false.
        history.add_fragment(Component.Play19, play);
        assertFalse(history.has_previous());
        history.add_fragment(Component.Joseki, joseki);
        history.add_fragment(Component.Games, Fragment_Board.create_new(Component.Games));
        // Joseki again replaces its old entry and moves to the top.
        Fragment_Board joseki_again = Fragment_Board.create_new(Component.Joseki);
        history.add_fragment(Component.Joseki, joseki_again);
        // Play on 9x9 is a screen of its own, beside Play on 19x19.
        history.add_fragment(Component.Play9, Fragment_Board.create_new(Component.Play9));

        // The history now reads Play19, Games, Joseki, Play9. previous_component peeks at the
        // entry under the top, and previous_fragment returns that entry and drops the top, so the
        // steps go Joseki, Games, Play19.
        assertEquals(Component.Joseki, history.previous_component());
        assertSame(joseki_again, history.previous_fragment());
        assertEquals(Component.Games, history.previous_component());
        history.previous_fragment();
        assertEquals(Component.Play19, history.previous_component());
        assertSame(play, history.previous_fragment());
        assertFalse(history.has_previous());
    }
}
