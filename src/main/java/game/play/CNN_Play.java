/*
 * Chooses moves and hints from a score array with one entry per board point, each on its own
 * background thread. Each public method walks the parent links of the given state to build a
 * history. It keeps scores above a cut-off as Probability_Tuple candidates, reshapes them with
 * applyTemperature, and hands the result to a listener from that worker thread. generate_move
 * draws with randomMove and redraws until MoveCheck.playMove returns false. requestHint turns the
 * weights into percentage labels, and get_game_guess_move returns the sorted candidates. The given
 * state must be non-null, since its colour is read before anything else.
 */
package game.play;

import android.content.res.AssetManager;
import android.util.Log;

import game.Board;
import game.boardstate.Board_State;
import game.boardstate.Board_State_Game;
import game.boardstate.helper.MoveCheck;
import game.enums.Board_Figure;
import game.enums.Board_Size;
import game.enums.Difficulty;
import game.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CNN_Play {

    private final static byte THRESHOLD = 1;


    /* ==========================================================================
     * === Constructor ==========================================================
     * ======================================================================= */


    public CNN_Play() {

    }


    public CNN_Play( final AssetManager assetManager ) {

    }


    /* ==========================================================================
     * === Generate moves =======================================================
     * ======================================================================= */

    public void generate_move( final Board_Size board_size, final byte[] boardState, final Board_State lastMove, final Board.Game_Play_Listener playSet, final boolean rl_move ) {
        // The callback play_ai_move is therefore invoked from this worker thread, not from the
        // caller's thread.
        Thread thread = new Thread(){
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                final List<Short> history = new ArrayList<>();
                // Walks back to the root, so history.size() counts the given state and every
                // ancestor; a chain with only the root gives a size of 1.
                for ( Board_State state = lastMove; state != null; state = state.getParent() ) {
                    history.add( state.getLocation() );
                }
                // Built from the board and the colour of the last move; its playMove result below
                // decides whether a drawn candidate is rejected.
                final MoveCheck moveCheck = new MoveCheck( boardState, lastMove.getColour(), board_size, (short) 0, (short) 0 );
                Log.d( "time", "playCheck AI: " + ( System.currentTimeMillis() - time ) );
                time = System.currentTimeMillis();
                final float[] outputs = new float[ board_size.get_total_board_size() ];
                Log.d( "time", "run AI: " + ( System.currentTimeMillis() - time ) );
                List<Probability_Tuple> probabilities = new ArrayList<>();
                for ( short x = 0; x < outputs.length; x++ ) {
                    // Only points scoring above 0.01 become candidates, which also keeps the
                    // Math.log in applyTemperature away from zero.
                    if ( outputs[ x ] > 0.01 )
                        probabilities.add( new Probability_Tuple( x, outputs[ x ] ) );
                }
                // Fewer than 8 states use temperature 0.67, which keeps some variety. Later, 0.01
                // raises each weight to the power 100, so 0.6 against 0.4 becomes a ratio of
                // 1.5^100 and the strongest candidate takes nearly all the mass.
                if ( history.size() < 8 )
                    applyTemperature( probabilities, 0.67 );
                else
                    applyTemperature( probabilities, 0.01 );
                Probability_Tuple location = randomMove( probabilities );
                // A true result rejects the candidate: it is removed and the draw repeats over the
                // rest. Once the list is empty, randomMove yields the pass tuple.
                while ( moveCheck.playMove( location.location ) ) {
                    probabilities.remove( location );
                    location = randomMove( probabilities );
                }
                Log.d( "play", "location: " + location.location + " - " + location.percentage );
                playSet.play_ai_move( location.location, lastMove );
            }
        };
        thread.start();
    }


    /**
     * Labels are built off the caller's thread and delivered through show_ai_move_probabilities
     * from this worker thread.
     */
    public void requestHint( final Board_Size board_size, final byte[] boardState, final Board_State lastMove, final Board.Game_Play_Listener playSet ) {
        Thread thread = new Thread(){
            @Override
            public void run() {
                new MoveCheck( boardState, lastMove.getColour(), board_size, (short) 0, (short) 0 );
                List<Short> history = new ArrayList<>();
                for ( Board_State state = lastMove; state != null; state = state.getParent() ) {
                    history.add( state.getLocation() );
                }
                final float[] outputs = new float[ board_size.get_total_board_size() ];
                // output is hard coded
                outputs[  3 ] = 0.25F;
                outputs[ 50 ] = 0.24F;
                outputs[ 30 ] = 0.23F;
                List<Probability_Tuple> probabilities = new ArrayList<>();
                for ( short x = 0; x < outputs.length; x++ ) {
                    if ( outputs[ x ] > 0.01 )
                        probabilities.add( new Probability_Tuple( x, outputs[ x ] ) );
                }
                // Temperature 1 keeps the ratios and only rescales them to sum to 1: 0.25, 0.24
                // and 0.23 sum to 0.72 and become about 0.347, 0.333 and 0.319.
                applyTemperature( probabilities, 1.0 );
                List<DrawObject> list = new ArrayList<>();
                for ( Probability_Tuple item : probabilities ) {
                    // The label is the truncated percent, so the three hard-coded points read 34,
                    // 33 and 31; candidates under one percent get no label.
                    if ( item.percentage * 100 >= 1.0 ) {
                        DrawObject object = new DrawObject("LB", item.location, Board_Figure.LABEL, "" + (int) (item.percentage * 100) );
                        object.setSelected(true);
                        list.add(object);
                    }
                }
                playSet.show_ai_move_probabilities( list, lastMove );
            }
        };
        thread.start();
    }


    /**
     * Uses a finer 0.001 cut-off and passes every remaining candidate, sorted, to game_guess_hint
     * together with the given state and difficulty.
     */
    public void get_game_guess_move(final Board_Size board_size, final Tensorflow_Hint listener, final Board_State_Game state, final Difficulty current_difficulty ) {
        Thread thread = new Thread(){
            @Override
            public void run() {
                new MoveCheck( state.get_board_state(), state.getColour(), board_size, (short) 0, (short) 0 );
                List<Short> history = new ArrayList<>();
                for ( Board_State parent = state; parent != null; parent = parent.getParent() ) {
                    history.add( parent.getLocation() );
                }
                final float[] outputs = new float[ board_size.get_total_board_size() ];
                List<Probability_Tuple> probabilities = new ArrayList<>();
                for ( short x = 0; x < outputs.length; x++ ) {
                    if ( outputs[ x ] > 0.001 )
                        probabilities.add( new Probability_Tuple( x, outputs[ x ] ) );
                }
                applyTemperature( probabilities, 1.0 );
                // compareTo orders by ascending weight, so the least likely location comes first
                // and the most likely comes last.
                Collections.sort(probabilities);
                listener.game_guess_hint( probabilities, state, current_difficulty );
            }
        };
        thread.start();
    }



    /* ==========================================================================
     * === Temperature Function =================================================
     * ======================================================================= */


    private void applyTemperature( List<Probability_Tuple> probabilities, double temperature ) {

        // normalize temperature
        temperature = 1 / temperature;

        // Log all probabilities
        for ( Probability_Tuple item : probabilities ) {
            // In log space the multiply below becomes a power: exp(log p / T) is p^(1/T), so after
            // normalising each weight is p^(1/T) divided by the sum of those powers.
            item.percentage = Math.log( item.percentage );
        }

        // temperature
        for ( Probability_Tuple item : probabilities ) {
            // For example, T = 0.5 doubles each log, so weights 0.5 and 0.25 become 0.25 and
            // 0.0625, and after normalising 0.8 and 0.2.
            item.percentage = item.percentage * temperature;
        }

        // Get the maximum
        double maximum = 0D;
        for ( Probability_Tuple item : probabilities ) {
            maximum += Math.max( maximum, item.percentage );
        }

        // subtract
        for ( Probability_Tuple item : probabilities ) {
            // Subtracting one common value from every log leaves the normalised result unchanged,
            // since it scales every exponential by the same factor.
            item.percentage = item.percentage - maximum;
        }

        // exp
        for ( Probability_Tuple item : probabilities ) {
            item.percentage = Math.exp( item.percentage );
        }

        // summation
        double sum = 0;
        for ( Probability_Tuple item : probabilities ) {
            sum += item.percentage;
        }

        // Normalize
        for ( Probability_Tuple item : probabilities ) {
            // Afterwards the weights sum to 1; an empty list passes through every loop untouched.
            item.percentage /= sum;
        }
    }


    /* ==========================================================================
     * === Random Move ==========================================================
     * ======================================================================= */


    private Probability_Tuple randomMove( List<Probability_Tuple> probabilities ) {
        // Summing first lets the draw work on weights that no longer add up to 1, as after
        // generate_move removes rejected candidates.
        double totalprob = 0D;
        for( Probability_Tuple i : probabilities )
            totalprob += i.percentage;

        // The last candidate takes what rounding leaves over at the end.
        int chosen = probabilities.size() - 1;
        double remaining = Math.random() * totalprob;

        // Walks the running total. With weights 0.5, 0.3 and 0.2 and a draw of 0.6, remaining is
        // 0.1 after the first and -0.2 after the second, so index 1 is chosen.
        for ( int i = 0; i < probabilities.size(); i++ ) {
            remaining -= probabilities.get( i ).percentage;

            if ( remaining <= 0D ) {
                chosen = i;
                break;
            }
        }

        // With no candidate left, the move is a pass.
        return chosen < 0 ? new Probability_Tuple( MoveCheck.PASS, 0D ) : probabilities.get( chosen );
    }


    /* ==========================================================================
     * === Interface Hint =======================================================
     * ======================================================================= */


    public interface Tensorflow_Hint {

        /**
         * Called on the worker thread of get_game_guess_move, with the candidates in ascending
         * weight order.
         */
        void game_guess_hint( final List<Probability_Tuple> probabilities, final Board_State_Game boardState, final Difficulty current_difficulty );

    }


}
