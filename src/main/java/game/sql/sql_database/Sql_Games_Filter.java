/*
 * Collects search criteria for a game query and turns them into SQL condition text plus matching
 * bind values. The criteria are two player ids, a colour mode, a komi range and a year range.
 * Setters and next_player_colour change this state, and get_games_filter_data reads it into a
 * Games_Filter_Data. In that result the placeholder values keep the same order as the question
 * marks in the text. Bounds left at their defaults add no condition.
 */
package game.sql.sql_database;

import java.util.ArrayList;
import java.util.List;

public class Sql_Games_Filter {

	private String player_id_1 = "", player_id_2 = "";
	private byte player_colours = 0; // 0=both, 1=black, 2=white

	private String year_min = "1600", year_max = "2017";
	private int komi_min = -10;
	private int komi_max = 10;
	private int rank_min = -1; // unused for now
	private int rank_max = -1; // unused for now

	public Sql_Games_Filter() { }

	/**
	 * Any value other than 1 writes the second slot, so 2, 0 or -5 all set player_id_2.
	 */
	public void set_player( String id, int player ) {
		if( player == 1 )
			player_id_1 = id;
		else
			player_id_2 = id;
	}

	public void set_komi_min( int komi ) { komi_min = komi; }
	public void set_komi_max( int komi ) { komi_max = komi; }

	public void set_year_min( int year ) { year_min = String.valueOf( year ); }
	public void set_year_max( int year ) { year_max = String.valueOf( year ); }

	/**
	 * Steps through 0, 1, 2 and back to 0, returning the new mode; from 2 the increment gives 3,
	 * which resets to 0.
	 */
	public byte next_player_colour() {
		player_colours++;
		if( player_colours >= 3 )
			player_colours = 0;
		return player_colours;
	}

	/**
	 * Every fragment starts with " AND", so the text must be appended after a condition that
	 * already exists; with every criterion at its default the text is empty and the list has no
	 * values.
	 */
	public Games_Filter_Data get_games_filter_data() {
		String search_filter = "";
		final List<String> search_values = new ArrayList<>();

		if( komi_min > -10 ) {
			search_filter += " AND game_info_komi >= ?";
			// The column is compared with komi times ten, so komi_min 6 binds "60"; a minimum of
			// -10 or lower adds no lower bound.
			search_values.add( String.valueOf( komi_min * 10 ) );
		}
		if( komi_max < 10 ) {
			search_filter += " AND game_info_komi <= ?";
			search_values.add( String.valueOf( komi_max * 10 ) );
		}

		if( !"1600".equals( year_min ) ) {
			search_filter += " AND game_info_date >= date( ? )";
			// A year bound covers whole years: the minimum is bound as the first day of its year
			// and the maximum as the last day of its year.
			search_values.add( year_min + "-01-01" );
		}
		if( !"2017".equals( year_max ) ) {
			search_filter += " AND game_info_date <= date( ? )";
			search_values.add( year_max + "-12-31" );
		}

		if( !"".equals( player_id_1 ) ) {
			switch( player_colours ) {
				case 0 : // both
					search_filter += " AND ( game_info_pb_id = ? OR game_info_pw_id = ? )";
					search_values.add( player_id_1 );
					search_values.add( player_id_1 );
					break;
				case 1 : // black
					// In the black and white modes player one takes the named colour, and player
					// two, below, is matched against the opposite colour.
					search_filter += " AND ( game_info_pb_id = ? )";
					search_values.add( player_id_1 );
					break;
				case 2 : // white
					search_filter += " AND ( game_info_pw_id = ? )";
					search_values.add( player_id_1 );
					break;
				default :
					break;
			}
		}
		if( !"".equals( player_id_2 ) ) {
			switch( player_colours ) {
				case 0 : // both
					search_filter += " AND ( game_info_pb_id = ? OR game_info_pw_id = ? )";
					search_values.add( player_id_2 );
					search_values.add( player_id_2 );
					break;
				case 1 : // black
					search_filter += " AND ( game_info_pw_id = ? )";
					search_values.add( player_id_2 );
					break;
				case 2 : // white
					search_filter += " AND ( game_info_pb_id = ? )";
					search_values.add( player_id_2 );
					break;
				default :
					break;
			}
		}

		return new Games_Filter_Data( search_filter, search_values, player_id_1 );
	}

	/**
	 * Returns the id in the other slot; as in set_player, anything but 1 counts as player two, so
	 * get_opponent_id(2) yields player_id_1.
	 */
	public String get_opponent_id( int player ) { return player == 1 ? player_id_2 : player_id_1; }

	public class Games_Filter_Data {

		final String search_filter;
		final List<String> search_values;
		final String player_id_1;

		Games_Filter_Data( String search_filter, List<String> search_values, String id ) {
			this.player_id_1 = id;
			this.search_filter = search_filter;
			this.search_values = search_values;
		}
	}
}
