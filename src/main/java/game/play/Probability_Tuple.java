/*
 * Pairs a board location with a mutable weight that applyTemperature rewrites in place; compareTo
 * orders by ascending weight, so sorting puts the least likely first.
 */
package game.play;

import android.support.annotation.NonNull;

public class Probability_Tuple implements Comparable<Probability_Tuple> {

    public final short location;
    public       double percentage;


    Probability_Tuple( final short location, final double percentage ) {
        this.location = location;
        this.percentage = percentage;
    }


    @Override
    public int compareTo( @NonNull Probability_Tuple other ) {
        return percentage < other.percentage ? -1 : percentage > other.percentage ? 1 : 0;
    }


}
