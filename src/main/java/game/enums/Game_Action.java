/*
 * Names the actions a game screen can receive; the constants carry no data.
 */
package game.enums;

public enum Game_Action {
    Clear,
    Previous,
    Next,
    Tenuki,
    Hint,
    Select_Corner,
    Search,
    Save,
    Resize,
    Next_Puzzle,
    Help,
    Force_Move,
    History_Slider,
    Set_Future_Moves
}
