package game.boardstate.helper;

import game.boardstate.Board_State;
import game.enums.Board_Size;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SGF_Format {
    /**
     * Create a sgf string of the current game.
     * @param game_positions List of game positions up to now.
     * @param add_comment Currently ignored.
     * @param add_subtrees Currently ignored.
     * @return The strings builder.
     */
    public static StringBuilder create_sgf(List<Board_State> game_positions, boolean add_comment, boolean add_subtrees){
        // An empty list throws at get(0). Index 0 is the starting position, so moves are written
        // from index 1.
        StringBuilder sgf = new StringBuilder();
        Board_Size size = game_positions.get(0).board_size;
        sgf.append("(;PC[GOSU]FF[4]GM[1]");
        sgf.append("SZ[").append(size.get_board_size()).append("]");
        // Writes the board size's default komi.
        sgf.append("KM[").append(size.get_default_komi()).append("]");
        // The date uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        sgf.append("DT[").append(date).append("]");
        for (int x=1;x<game_positions.size();x++) {
            Board_State state = game_positions.get(x);
            // Colour 1 is written as B; any other value is written as W.
            sgf.append(";").append(state.getColour()==1?"B":"W").append("[").append(size.location_to_string(state.getLocation())).append("]");
        }
        sgf.append(")");
        return sgf;
    }

    /**
     * Reading SGF data is not supported yet.
     * @param data The sgf data.
     * @return Always null.
     */
    public static Board_State read_sgf(String data){
        return null;
    }
}
