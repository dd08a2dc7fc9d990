package game.boardstate.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal bar of a game list row: its progress, 0 to 100, is black's share of wins.
 */
public class MyProgressBar extends ProgressBar
{
  public MyProgressBar(final Context context, final AttributeSet attrs)
  {
    super(context, attrs, android.R.attr.progressBarStyleHorizontal);
  }
}
