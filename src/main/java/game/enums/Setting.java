/*
 * Names stored settings, each with a short key and a default value held as a string, so numeric
 * defaults are written in text form.
 */
package game.enums;

public enum Setting {
    // User relevant settings
    START_ACTIVITY("sa", String.valueOf(Component.Play19.get_id())),
    SHOW_COORDINATE("sc", "1"),
    VISIBLE_HISTORY("vh", "1"),
    FORCE_ON_LONG_CLICK("fc", "1"),
    NIGHT_MODE("nm", "0"),
    SHOW_HISTORY_SLIDER("sh", "1"),
    TUTORIAL_SEEN("ts", "0"),

    // Dataset relevant settings

    // Joseki
    JOSEKI_VERSION("jv", "-1"),
    JOSEKI_READY("jr", "0"),
    JOSEKI_UP_TO_DATE("ju", "0"),

    // Games
    GAMES_VERSION("gv", "-1"),
    GAMES_READY("gr", "0"),
    GAMES_UP_TO_DATE("gu", "0"),

    // Game settings
    GUESS_DIFFICULTY("gd", String.valueOf(Difficulty.EASY.get_id())),
    PLAY_BOARD_SIZE("pb", String.valueOf(Component.Play19.get_id())),
    PLAY_SCORING("ps", String.valueOf(Scoring_Type.Area.get_id())),
    PLAY_KOMI("pk", "6"),
    PLAY_HANDICAP("ph", "0"),
    PLAY_LAST_GAME("lg", "")
    ;

    private final String name;
    private final String default_value;

    /**
     * Both values are kept as given, and nothing here checks that keys are unique.
     */
    Setting(String name, String default_value){
        this.name = name;
        this.default_value = default_value;
    }

    public String get_setting_name(){
        return this.name;
    }

    public String get_default_value(){
        return this.default_value;
    }
}
