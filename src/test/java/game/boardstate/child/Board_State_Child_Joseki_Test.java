/*
 * Imports a small joseki table through Sql_Joseki and walks the resulting tree of Board_State
 * nodes, checking each node's comment, its label, marker and stone draw objects, and its board
 * values. The setup resets the count, adds the table, updates all tables and only then reads the
 * root that every test starts from. A row reached through an X entry that carries an orientation
 * digit is checked in its turned form.
 */
package game.boardstate.child;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import game.boardstate.Board_State;
import game.errors.IllegalPlay;
import game.image.drawobject.DrawObject;
import game.sql.sql_database.Sql_Joseki;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import nl.solrotec.gosujoseki.R;

@RunWith(RobolectricTestRunner.class)
public class Board_State_Child_Joseki_Test
{
    private Board_State root;

    /**
     * Row 0 has children 1 at dd, 10 at pd turned by 2 (mirrored top to bottom) and 2 at cc; row 1
     * holds properties, row 2 a chain to a leaf, row 10 a chain to a property row.
     */
    @Before
    public void import_tree() throws IOException
    {
        // Rows are numbered by line, so the seven empty lines after dcec make qcqd row 10. A point
        // name gives x by its first letter and y by its second: ab is location 19, and dd is 3 *
        // 19 + 3 = 60.
        String rows = "X[1:dd;a:pd2;2:cc]K[Root$line two]\n"
                + "CR[aa][ab]MA[ac]SQ[ae]TR[af]LB[ag:X][ah:two words]AB[ba][bb]AW[bc]AE[bb]K[one]\n"
                + "dcec\n\n\n\n\n\n\n\n"
                + "qcqdK[end]X[1:qe]\n";
        Sql_Joseki joseki = new Sql_Joseki(RuntimeEnvironment.getApplication());
        joseki.resetCount();
        joseki.addTable("joseki", new ByteArrayInputStream(rows.getBytes()));
        joseki.updateAllTables("1");
        root = joseki.getRoot();
    }

    /**
     * Concatenates the draw types and text of every draw object on the location, in list order,
     * then appends the board value there, so a label 1 on an empty point reads "[LB]10".
     */
    private static String at(Board_State state, int location)
    {
        String text = "";
        for(DrawObject object : state.getLabelDrawList())
        {
            if(object.getLocation() == location)
                text += object.getDrawTypes() + object.getTextString();
        }
        return text + state.get_board_state()[location];
    }

    private static String comment(Board_State state)
    {
        Context context = RuntimeEnvironment.getApplication();
        // The comment text sits in a child with id comment_text of the view that set_comment_view
        // returns, so it is looked up by id.
        return ((TextView) state.set_comment_view(context, new FrameLayout(context)).findViewById(R.id.comment_text))
                .getText().toString();
    }

    @Test
    public void properties_give_children_markers_labels_stones_and_comment() throws IllegalPlay
    {
        assertEquals("Root\nline two", comment(root));
        // Child labels count 1, 2, 3 in the order of the X entries, not by row number: pd, which
        // is row 10, gets label 2.
        assertEquals("[LB]10", at(root, 3 * 19 + 3));
        assertEquals("[LB]20", at(root, 3 * 19 + 15));
        assertEquals("[LB]30", at(root, 2 * 19 + 2));

        Board_State one = root.getChildAt((short) (3 * 19 + 3));
        assertEquals("one", comment(one));
        // Row 1 holds the properties of the node at dd, so its markers show on that child, not on
        // the root.
        assertEquals("[CR]0", at(one, 0));
        assertEquals("[CR]0", at(one, 19));
        assertEquals("[MA]0", at(one, 2 * 19));
        assertEquals("[SQ]0", at(one, 4 * 19));
        assertEquals("[TR]0", at(one, 5 * 19));
        assertEquals("[LB]X0", at(one, 6 * 19));
        assertEquals("[LB]two words0", at(one, 7 * 19));
        // AB, AW, then AE: bb is added and taken away again.
        assertEquals("1", at(one, 1));
        assertEquals("0", at(one, 19 + 1));
        assertEquals("2", at(one, 2 * 19 + 1));
        // dd holds 1, black, as the move that made this node.
        assertEquals("1", at(one, 3 * 19 + 3));
    }

    @Test
    public void a_chain_ends_in_a_leaf() throws IllegalPlay
    {
        Board_State cc = root.getChildAt((short) (2 * 19 + 2));
        assertEquals("[LB]10", at(cc, 2 * 19 + 3));
        Board_State dc = cc.getChildAt((short) (2 * 19 + 3));
        // The chain's second move is white's, value 2.
        assertEquals(2, dc.get_board_state()[2 * 19 + 3]);
        Board_State ec = dc.getChildAt((short) (2 * 19 + 4));
        // Row 2 ends after ec, so ec has no children and, with no K property, an empty comment.
        assertEquals(0, ec.get_children().size());
        assertEquals("", comment(ec));
    }

    @Test
    public void orientation_digits_turn_the_subtree_and_a_chain_ends_in_properties() throws IllegalPlay
    {
        // Turned top to bottom, qc and qd are played at qq and qp.
        Board_State pd = root.getChildAt((short) (3 * 19 + 15));
        // Orientation 2 maps y to 18 - y: qc (16, 2) becomes (16, 16) and qd (16, 3) becomes (16,
        // 15).
        Board_State qq = pd.getChildAt((short) (16 * 19 + 16));
        Board_State qp = qq.getChildAt((short) (15 * 19 + 16));
        assertEquals("end", comment(qp));
        assertEquals("[LB]10", at(qp, 14 * 19 + 16));

        // X[1:qe] in row 10 makes row 1 a child at qe, turned to (16, 14). Row 1's properties come
        // out turned too: aa goes to (0, 18) and the white stone at bc to (1, 16).
        Board_State turned = qp.getChildAt((short) (14 * 19 + 16));
        assertEquals("[CR]0", at(turned, 18 * 19));
        assertEquals("[MA]0", at(turned, 16 * 19));
        assertEquals("1", at(turned, 18 * 19 + 1));
        assertEquals("2", at(turned, 16 * 19 + 1));
    }
}
