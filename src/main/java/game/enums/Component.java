package game.enums;

/**
 * The main starting components in this application.
 * Each contains an board size and an id to start it.
 */
public enum Component {
    /**
     * Ids do not follow declaration order. The id, not the ordinal, is what START_ACTIVITY and
     * PLAY_BOARD_SIZE store.
     */
    Play19(0, Board_Size.SIZE_19_19),
    Play13(4, Board_Size.SIZE_13_13),
    Play9(5, Board_Size.SIZE_9_9),
    /**
     * Games, Joseki and Practice always use the 19x19 board.
     */
    Games(2, Board_Size.SIZE_19_19),
    Joseki(1, Board_Size.SIZE_19_19),
    Practice(3, Board_Size.SIZE_19_19)
    ;

    private final Board_Size board_size;
    private final int id;

    Component(int id, Board_Size board_size){
        this.board_size = board_size;
        this.id = id;
    }

    public Board_Size get_board_size(){
        return this.board_size;
    }

    public int get_id(){
        return this.id;
    }

    /**
     * Init a Component enum through its id.
     * @param id Component id.
     * @return The Component if it was found or Play19 if the id is unknown.
     */
    public static Component init(long id){
        for (Component component : Component.values())
        {
            if (id == component.get_id())  {
                return component;
            }
        }
        return Play19;
    }
}
