/*
 * Lists board markings and stones, each with a short code string. init finds a code by scanning
 * every constant and falls back to NONE for an unknown code or null, so a lookup never returns
 * null.
 */
package game.enums;

public enum Board_Figure {
    NONE("--"),

    // Figures
    CIRCLE("CR"),
    MARK("MA"),
    SQUARE("SQ"),
    TRIANGLE("TR"),
    ARROW("AR"),
    LINE("LN"),
    LABEL("LB"),
    ACTIVE_STONE("CS"),
    OWNER_BLACK("OB"),
    OWNER_WHITE("OW"),
    SELECTION_RED("SR"),
    SELECTION_BLUE("SB"),
    SELECTION_GREEN("SG"),
    SELECTION_ORANGE("SO"),

    // Stones
    STONE_BLACK("B"),
    STONE_WHITE("W")
    ;

    private final String name;

    Board_Figure(String value){
        this.name = value;
    }

    public String get_name() {
        return name;
    }

    public static Board_Figure init(String value){
        for (Board_Figure figure : Board_Figure.values())
        {
            if (figure.get_name().equals(value))  {
                return figure;
            }
        }
        return NONE;
    }
}
