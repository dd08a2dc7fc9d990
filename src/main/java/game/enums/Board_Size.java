package game.enums;

import game.boardstate.helper.MoveCheck;

public enum Board_Size {
    /**
     * Fields: id, width, komi, star points, handicap points. Points are flat indices y*size+x; on
     * 9x9, 20 is (2,2) and 40 is the centre (4,4).
     */
    SIZE_9_9(0, (byte)9, 5.5f, new short[]{24,56,60,20,40}, new short[]{24,56,60,20,40,42,38,58,22}),
    SIZE_13_13(1, (byte)13, 6.5f, new short[]{42,48,84,120,126}, new short[]{48,120,126,42,84,87,81,123,45}),
    SIZE_19_19(2, (byte)19, 6.5f, new short[]{60,66,72,174,180,186,288,294,300}, new short[]{72,288,300,60,180,186,174,294,66});

    private final int id;
    private final float komi;
    private final byte board_size;
    private final short[] star_points;
    private final short[] handicap_stones;

    Board_Size(int number, byte board_size, float komi, short[] star_points, short[] handicap_stones){
        this.id = number;
        this.komi = komi;
        this.board_size = board_size;
        this.star_points = star_points;
        this.handicap_stones = handicap_stones;
    }

    public int get_id(){
        return this.id;
    }

    public byte get_board_size(){
        return this.board_size;
    }

    public int get_total_board_size(){
        return this.board_size*this.board_size;
    }

    public float get_default_komi(){
        return this.komi;
    }

    public byte[] get_empty_board(){
        return new byte[this.board_size*this.board_size];
    }

    /**
     * Returns the enum's own array, not a copy; writing to it changes what every later caller
     * sees.
     */
    public short[] get_star_point_locations(){
        return this.star_points;
    }

    public short[] get_handicap_locations(){
        return this.handicap_stones;
    }

    public int calculate_x_location(short location){
        return location % this.board_size;
    }

    public int calculate_y_location(short location){
        return location / this.board_size;
    }

    /**
     * Transforms a short value to his string representation.
     * @param value Location to be transformed.
     * @return A string like aa or ss depending on the board size.
     */
    public String location_to_string(short value){
        // PASS maps to "tt" on every size.
        if (value == MoveCheck.PASS) return "tt";
        else {
            // Example on 13x13: 42 is x=3, y=3, giving "dd".
            int location_x = calculate_x_location(value);
            int location_y = calculate_y_location(value);
            location_x += 'a';
            location_y += 'a';
            return String.valueOf((char)location_x) + String.valueOf((char)location_y);
        }
    }

    /**
     * Init a Board_Size enum object through the int/long value.
     * @param id The Board_Size id.
     * @return A Board_Size object or SIZE_19_19 if the number is not valid.
     */
    public static Board_Size init(long id){
        for (Board_Size size : Board_Size.values())
        {
            if (id == size.get_id())  {
                return size;
            }
        }
        return SIZE_19_19;
    }
}
