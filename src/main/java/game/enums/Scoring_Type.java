package game.enums;

public enum Scoring_Type {
    Area(0), Territory(1);

    private final int id;

    Scoring_Type(int id){
        this.id = id;
    }

    public int get_id() {
        return id;
    }

    /**
     * Init a Scoring_Type through its id.
     * @param id Id of Scoring_Type.
     * @return Scoring_Type depending on the int value.
     */
    public static Scoring_Type init(long id){

        for (Scoring_Type viewer : Scoring_Type.values()) {
            if (id == viewer.get_id()) {
                return viewer;
            }
        }
        return Scoring_Type.Area;
    }
}
