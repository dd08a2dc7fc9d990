/*
 * Keeps a board transform as four flags (mirror x, mirror y, swap axes, swap colours) plus a
 * forced-colour value, and applies it to 19x19 point indices and to direction and colour words in
 * text. getOrientation packs the flags into one byte, and setOrientation unpacks it, so a byte
 * read out can be passed back to the byte constructor. addOrientation folds a further transform
 * into the current flags. rotateLocation and changeText both read the same flags, so they stay in
 * step after any change.
 */
package game.boardstate.helper;

import android.util.Log;

public class Orientation {
    private static final String WHITE = "white";
    private static final String BLACK = "black";
    // Temporary placeholder used while swapping two words
    private static final String PLACEHOLDER = "Q45A";
    private static final String IGNORE_CASE = "(?i)";
    private static final String TOP = "top";
    private static final String BOTTOM = "bottom";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";

    private boolean xSwitch = false;
    private boolean ySwitch = false;
    private boolean xySwitch = false;
    private boolean colorSwitch = false;
    /**
     * Holds 0, 16 or 32 and is added unchanged to the encoded byte; setOrientation and
     * addOrientation overwrite it rather than toggle it.
     */
    private byte forceColour = 0;

    public Orientation(){
        setOrientation((byte) 0);
    }

    public Orientation(byte orientation){
        setOrientation(orientation);
    }

    public byte getOrientation(){
        int ret = 0;
        ret += xSwitch ? 1 : 0;
        ret += ySwitch ? 2 : 0;
        ret += xySwitch ? 4 : 0;
        ret += colorSwitch ? 8 : 0;
        // Example: xSwitch and colorSwitch set with forceColour 16 gives 1 + 8 + 16 = 25, which
        // setOrientation decodes back to the same state.
        return (byte) (ret + forceColour);
    }

    public String changeText(String data){
        if (colorSwitch) {
            // Swaps each word through the placeholder so the second replace does not undo the
            // first; matches ignore case but the inserted words are lowercase, so "White to play"
            // becomes "black to play".
            data = data.replaceAll(IGNORE_CASE + WHITE, PLACEHOLDER).replaceAll(IGNORE_CASE + BLACK, WHITE).replace(PLACEHOLDER, BLACK);
        }
        if (xySwitch){
            data = data.replaceAll(IGNORE_CASE + TOP, PLACEHOLDER).replaceAll(IGNORE_CASE + LEFT, TOP).replace(PLACEHOLDER, LEFT)
                    .replaceAll(IGNORE_CASE + BOTTOM, PLACEHOLDER).replaceAll(IGNORE_CASE + RIGHT, BOTTOM).replace(PLACEHOLDER, RIGHT);
        }
        if (xSwitch){
            data = data.replaceAll(IGNORE_CASE + LEFT, PLACEHOLDER).replaceAll(IGNORE_CASE + RIGHT, LEFT).replace(PLACEHOLDER, RIGHT);
        }
        if (ySwitch){
            data = data.replaceAll(IGNORE_CASE + TOP, PLACEHOLDER).replaceAll(IGNORE_CASE + BOTTOM, TOP).replace(PLACEHOLDER, BOTTOM);
        }
        Log.d("text", data + " " + xSwitch + " " + ySwitch);
        return data;
    }

    public void addOrientation(byte orientation){
        boolean nxSwitch;
        boolean nySwitch;
        boolean nxySwitch;

        // Bits: 1 = mirror x, 2 = mirror y, 4 = swap axes, 8 = swap colours, 16/32 = forced colour
        if (orientation >= 32){
            orientation -= 32;
            forceColour = 32;
        }
        else if (orientation >= 16){
            orientation -= 16;
            forceColour = 16;
        }

        if (orientation >= 8){
            colorSwitch = !colorSwitch;
            orientation -= 8;
        }
        nxSwitch = orientation == 1 || orientation == 3 || orientation == 5 || orientation == 7;
        nySwitch = orientation == 2 || orientation == 3 || orientation >= 6;
        nxySwitch = orientation >= 4;

        // When axes are already swapped, the new mirror flags are exchanged first, so adding 1 to
        // orientation 4 toggles ySwitch instead of xSwitch, giving 6.
        if (xySwitch){
            boolean help = nxSwitch;
            nxSwitch = nySwitch;
            nySwitch = help;
        }
        if (nxySwitch){
            xySwitch = !xySwitch;
        }
        if (nxSwitch){
            xSwitch = !xSwitch;
        }
        if (nySwitch){
            ySwitch = !ySwitch;
        }
    }

    public short rotateLocation(String location){
        return rotateLocation(stringToShort(location));
    }

    public short rotateLocation(short location){
        // Locations outside the board map to PASS
        if (location >= 400-30){
            return MoveCheck.PASS;
        }
        else {
            // Points are row-major on a 19-wide grid, and the axes are swapped before mirroring,
            // so 2 (x 2, y 0) under orientation 4 becomes x 0, y 2, which is 38.
            int x = location % 19;
            int y = location / 19;
            if (xySwitch) {
                int helper = x;
                x = y;
                y = helper;
            }
            if (xSwitch) {
                x = 18 - x;
            }
            if (ySwitch) {
                y = 18 - y;
            }
            return (short) (y * 19 + x);
        }
    }

    /**
     * Decodes the byte form of getOrientation, forced colour included.
     */
    private void setOrientation(byte orientation){
        if (orientation >= 32){
            orientation -= 32;
            forceColour = 32;
        }
        else if (orientation >= 16){
            orientation -= 16;
            forceColour = 16;
        }
        if (orientation >= 8){
            colorSwitch = true;
            orientation -= 8;
        }
        else {
            colorSwitch = false;
        }
        xSwitch = orientation == 1 || orientation == 3 || orientation == 5 || orientation == 7;
        ySwitch = orientation == 2 || orientation == 3 || orientation >= 6;
        xySwitch = orientation >= 4;
    }

    private short stringToShort(String location){
        if (location.equals("tt")){
            return MoveCheck.PASS;
        }
        // Expects at least two letters, column first: "cd" gives x 2, y 3, so 3*19+2 = 59.
        int x = location.charAt(0)-'a';
        int y = location.charAt(1)-'a';
        return (short) (y*19+x);
    }
}
