/*
 * Sets bounds and players on a Sql_Games_Filter and checks the SQL fragment and bound values that
 * get_games_filter_data returns, whose placeholders match the values one for one, in order. The
 * second test also steps the colour choice through next_player_colour.
 */
package game.sql.sql_database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class Sql_Games_Filter_Test
{
    @Test
    public void open_bounds_add_no_condition_and_set_bounds_bind_their_values()
    {
        Sql_Games_Filter filter = new Sql_Games_Filter();
        // A komi minimum of -10 and a year maximum of 2017 count as open bounds and add neither
        // SQL nor values.
        filter.set_komi_min(-10);
        filter.set_year_max(2017);
        Sql_Games_Filter.Games_Filter_Data data = filter.get_games_filter_data();
        assertEquals("", data.search_filter);
        assertEquals(Collections.emptyList(), data.search_values);

        filter.set_komi_min(6);
        filter.set_komi_max(7);
        filter.set_year_min(1990);
        filter.set_year_max(1995);
        data = filter.get_games_filter_data();
        assertEquals(" AND game_info_komi >= ? AND game_info_komi <= ? AND game_info_date >= date( ? )"
                + " AND game_info_date <= date( ? )", data.search_filter);
        // Komi is bound in tenths, 6 as "60", and a year range widens to its first and last day.
        assertEquals(Arrays.asList("60", "70", "1990-01-01", "1995-12-31"), data.search_values);
    }

    @Test
    public void players_follow_the_colour_choice_and_the_second_takes_the_other_colour()
    {
        Sql_Games_Filter filter = new Sql_Games_Filter();
        filter.set_player("3", 1);
        filter.set_player("8", 2);
        assertEquals("8", filter.get_opponent_id(1));
        assertEquals("3", filter.get_opponent_id(2));

        Sql_Games_Filter.Games_Filter_Data both = filter.get_games_filter_data();
        assertEquals(" AND ( game_info_pb_id = ? OR game_info_pw_id = ? ) AND ( game_info_pb_id = ? OR"
                + " game_info_pw_id = ? )", both.search_filter);
        // With no colour chosen, each player may be black or white, so each id is bound twice.
        assertEquals(Arrays.asList("3", "3", "8", "8"), both.search_values);
        assertEquals("3", both.player_id_1);

        // next_player_colour steps 1, 2, then back to 0: at 1 the first player is black and the
        // second white, at 2 the other way round.
        assertEquals(1, filter.next_player_colour());
        assertEquals(" AND ( game_info_pb_id = ? ) AND ( game_info_pw_id = ? )",
                filter.get_games_filter_data().search_filter);
        assertEquals(2, filter.next_player_colour());
        assertEquals(" AND ( game_info_pw_id = ? ) AND ( game_info_pb_id = ? )",
                filter.get_games_filter_data().search_filter);
        assertEquals(0, filter.next_player_colour());

        // An empty id drops player 1, leaving only player 2's condition.
        filter.set_player("", 1);
        assertEquals(Arrays.asList("8", "8"), filter.get_games_filter_data().search_values);
    }
}
