/*
 * Scores a finished Go position under territory or area rules while the user marks groups as dead.
 * The position is held twice: once as given, and once as an edited copy from which groups toggled
 * by change_location are removed. After each edit, determine_board_owner fills every empty region
 * of the edited copy through MoveCheck and records its owning colour per point. Both scoring
 * methods and get_score_draw_list read that owner array.
 */
package game.boardstate.helper;

import game.enums.Board_Figure;
import game.enums.Board_Size;
import game.enums.Scoring_Type;
import game.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

public class Calculate_Score
{
  private final MoveCheck go;
  private final byte[] board_original;
  private final byte[] board_edited;
  /**
   * Per point, 0 means no owner, otherwise it holds the colour that owns the empty region. Stones
   * on the edited board stay 0. The array is replaced on every recompute.
   */
  private byte[] owner;
  private final short black_captures;
  private final short white_captures;

  public Calculate_Score(final Board_Size board_size, final byte[] board_position, final short black_captures,
      final short white_captures)
  {
    this.go = new MoveCheck(board_position.clone(), (byte) 2, board_size, black_captures, white_captures);
    this.board_original = board_position;
    this.board_edited = board_position.clone();
    this.black_captures = black_captures;
    this.white_captures = white_captures;
    // The owner array must be filled here, because the score and draw methods read it without a
    // null check.
    this.determine_board_owner();
  }

  public Score get_score(final Scoring_Type scoring, final float komi)
  {
    Score score;
    switch (scoring)
    {
    case Territory:
      score = this.get_japanese_score(komi);
      break;
    default:
      score = this.get_chinese_score(komi);
      break;
    }
    return score;
  }

  /**
   * Territory scoring starts black from its captures and white from its captures plus komi. Each
   * owned point adds one, and a point still holding an opposing stone in the original position
   * adds two. For example, with white captures 3 and komi 6.5, one owned empty point and one dead
   * black stone give white 3 + 6.5 + 1 + 2 = 12.5.
   */
  private Score get_japanese_score(final float komi)
  {
    // calculate the score for the black player
    float black = this.black_captures;
    // WHITE STARTS WITH KOMI!!!
    float white = this.white_captures + komi;
    for (short x = 0; x < this.owner.length; x++)
    {
      switch (this.owner[x])
      {
      case 1:
        black++;
        if (this.board_original[x] == 2)
          black++;
        break;
      case 2:
        white++;
        if (this.board_original[x] == 1)
          white++;
        break;
      default:
        break;
      }
    }
    return new Score(black, white, komi);
  }

  /**
   * Area scoring counts owned points plus live stones, with no captures; only white gets komi.
   */
  private Score get_chinese_score(final float komi)
  {
    // calculate score for the black player
    float black = 0.0F;
    // WHITE STARTS WITH KOMI!!!
    float white = komi;
    for (short x = 0; x < this.owner.length; x++)
    {
      switch (this.owner[x])
      {
      case 1:
        black++;
        break;
      case 2:
        white++;
        break;
      default:
        // For points with no owner, stones left on the edited board count for their colour, while
        // neutral empty points count for nobody.
        if (this.board_edited[x] == 1)
          black++;
        else if (this.board_edited[x] == 2)
          white++;
      }
    }
    return new Score(black, white, komi);
  }

  /**
   * Toggles a whole group between removed and restored. If the clicked point is already empty on
   * the edited board, the whole group gets its original colour back; otherwise the whole group is
   * set to 0. Owners are then recomputed.
   */
  public void change_location(final short location)
  {
    final byte colour = this.board_edited[location] == 0 ? this.board_original[location] : 0;
    // The group is taken from the original board, so stones already removed from the edited copy
    // can still be found and restored.
    final List<Short> area = this.go.get_group(this.board_original, location);
    for (final short loc : area)
      this.board_edited[loc] = colour;
    this.determine_board_owner();
  }

  public List<DrawObject> get_score_draw_list()
  {
    final List<DrawObject> ret = new ArrayList<>();
    for (short x = 0; x < this.owner.length; x++)
    {
      switch (this.owner[x])
      {
      case 1:
        ret.add(new DrawObject("BO", x, Board_Figure.OWNER_BLACK, ""));
        break;
      case 2:
        ret.add(new DrawObject("WO", x, Board_Figure.OWNER_WHITE, ""));
        break;
      default:
        break;
      }
    }
    return ret;
  }

  /* floodfill to determine who owns an area */
  private void determine_board_owner()
  {
    this.owner = new byte[this.board_original.length];
    for (short x = 0; x < this.owner.length; x++)
    {
      if (this.board_edited[x] != 0)
        continue;
      // Skips points already filled by an earlier region in this pass.
      if (this.owner[x] != 0)
        continue;
      final List<Short> area = this.go.get_group(this.board_edited, x);
      final byte owner_colour = this.go.get_area_owner(this.board_edited, area);
      for (final short location : area)
        this.owner[location] = owner_colour;
    }
  }

  public class Score
  {
    public final float komi;
    public final float black_score;
    public final float white_score;

    public Score(final float black_score, final float white_score, final float komi)
    {
      this.komi = komi;
      this.black_score = black_score;
      this.white_score = white_score;
    }

    public boolean is_black_winner()
    {
      // Strictly greater, so an exact tie returns false.
      return this.black_score > this.white_score;
    }
  }
}
