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

        for (Scoring_Type type : Scoring_Type.values()) {
            if (id == type.get_id()) {
                return type;
            }
        }
        return Scoring_Type.Area;
    }
}
