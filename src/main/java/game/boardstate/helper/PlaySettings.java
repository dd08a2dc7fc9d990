/*
 * Groups the options for a played game: komi, scoring and the new-game-button flag are fixed at
 * construction, while saveBranches and playMode stay writable, and playMode starts at 1.
 */
package game.boardstate.helper;

import game.enums.Scoring_Type;

public class PlaySettings {
    public final float komi;
    public final Scoring_Type scoring;
    public boolean saveBranches;
    public byte playMode;
    public final boolean show_new_game_button;

    public PlaySettings(boolean saveBranches, boolean show_new_game_button, float komi, Scoring_Type scoring){
        this.komi = komi;
        this.scoring = scoring;
        this.saveBranches = saveBranches;
        this.playMode = 1;
        this.show_new_game_button = show_new_game_button;
    }
}
