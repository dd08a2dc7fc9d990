package game.enums;

/**
 * BLACK is 1, matching SGF_Format, which writes colour 1 as B.
 */
public enum Player_Colour {
    BLACK((byte)1),
    WHITE((byte)2)
    ;

    private final byte colour;

    Player_Colour(byte value){
        this.colour = value;
    }

    public byte get_value() {
        return colour;
    }

    /**
     * Get the opponent colour.
     * @return The opposite Player_Colour.
     */
    public Player_Colour get_opponent_colour(){
        // Any value other than 1 yields BLACK.
        return this.colour==1?WHITE:BLACK;
    }
}
