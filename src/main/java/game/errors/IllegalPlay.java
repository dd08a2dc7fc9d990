/*
 * Checked exception carrying a message, thrown when a screen click falls outside the board's
 * lines.
 */
package game.errors;

public class IllegalPlay extends Exception {


    public IllegalPlay (String errorMessage) {

        super(errorMessage);
    }

}
