package game.enums;

public enum Difficulty {
    /**
     * Arguments: id, min_depth, max_depth, min_games, alpha, show_locations. Only EASY shows
     * locations.
     */
    EASY(0, 2, 15, 100, 0.8f, true),
    MEDIUM(1, 2, 15, 100, 0.8f, false),
    HARD(2, 2, 15, 100, 0.8f, false),
    /**
     * GOSU searches from depth 6 to 60 and needs only 1 game.
     */
    GOSU(3, 6, 60, 1, 0.8f, false)
    ;

    private final long id;
    public final float alpha;
    public final int min_depth;
    public final int max_depth;
    public final boolean show_locations;
    public final int min_game_amount;

    Difficulty(long id, int min_depth, int max_depth, int min_games, float alpha, boolean show_locations) {
        this.id = id;
        this.alpha = alpha;
        this.min_depth = min_depth;
        this.max_depth = max_depth;
        this.show_locations = show_locations;
        this.min_game_amount = min_games;
    }

    public long get_id(){
        return this.id;
    }

    /**
     * Init a Difficulty enum by his id.
     * @param id The difficulty id.
     * @return Gives back the difficulty or EASY if the difficulty id is not defined.
     */
    public static Difficulty init(long id){
        for (Difficulty difficulty : Difficulty.values()) {
            if (id == difficulty.get_id()) {
                return difficulty;
            }
        }
        return EASY;
    }
}
