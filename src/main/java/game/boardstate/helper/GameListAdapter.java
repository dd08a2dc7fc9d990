package game.boardstate.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import game.Board;
import game.boardstate.child.Board_State_Child_Game;

import java.util.List;

import nl.solrotec.gosujoseki.R;

/**
 * Adapter class that fills in the individual rows of the game list.
 */
public class GameListAdapter extends BaseAdapter
{
  private final LayoutInflater inflater;
  private List<Board_State_Child_Game> data;
  private Rect activeBox;
  private int selectColor;
  private int lightGrayColor;
  private int totalAmount = 0;
  private Board.Game_Play_Listener onClickAction;

  public GameListAdapter(final Context context, final List<Board_State_Child_Game> data,
      final Board.Game_Play_Listener playSelectListener)
  {
    super();

    this.data = data;
    this.onClickAction = playSelectListener;

    // Add all amounts together to get a percentage.
    for (final Board_State_Child_Game aChild : data)
      this.totalAmount += aChild.getGameAmount();

    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    this.selectColor = ContextCompat.getColor(context, R.color.colorSelect);
    this.lightGrayColor = ContextCompat.getColor(context, R.color.colorAccentDarker);
  }

  @Override
  public int getCount()
  {
    return this.data.size();
  }

  @Override
  public Object getItem(final int position)
  {
    // Returns the position itself, not the child state.
    return position;
  }

  @Override
  public long getItemId(final int position)
  {
    return position;
  }

  /**
   * Fills in the row texts, typeface and progress bar. On selection the background color will change. When a touch event starts the background color
   * will glow.
   */
  @Override
  public View getView(final int position, View convertView, final ViewGroup parent)
  {
    final View row;

    ViewHolder holder;

    // Instantiate all holder properties if the view has not been created yet.
    if (convertView == null)
    {
      row = inflater.inflate(R.layout.position_list, null);
      holder = new ViewHolder();
      holder.id = row.findViewById(R.id.id);
      holder.amount = row.findViewById(R.id.amount);
      holder.percentage = row.findViewById(R.id.percentage);
      holder.progressbar = row.findViewById(R.id.progressbar);
      row.setTag(holder);
      // Else recycle the previous holder.
    }
    else
    {
      row = convertView;
      holder = (ViewHolder) row.getTag();
    }

    // Change the color of all views.
    this.setViewColor(row, false, position);

    final Board_State_Child_Game current = this.data.get(position);

    // The row number is displayed as the move ID.
    final String id = String.valueOf(position + 1) + ":";
    holder.id.setText(id);
    // Amount of times the move is played at this position in the match database + percentage played at this childview
    holder.amount.setText(String.valueOf(current.getGameAmount()));

    final int amountPercentage = this.calculatePercentage(current.getGameAmount(), this.totalAmount);
    // Shares are truncated, and 0% shows "<1". For example, 3 of 400 games gives 300 / 400 = 0,
    // shown as "(<1%)".
    final String amountString = "(" + (amountPercentage < 1 ? "<1" : String.valueOf(amountPercentage)) + "%)";
    holder.percentage.setText(amountString);

    // The bar shows black's share of wins for this move. For example, 30 black wins of 40 games
    // gives 75.
    holder.progressbar.setProgress(this.calculatePercentage(current.getBlackWinAmount(), current.getGameAmount()));

    final int typeface_style = current.isPlayedBySearchedPlayer() ? Typeface.BOLD : Typeface.NORMAL;
    // Flags start from the id view's paint, so a recycled row whose move was not played by the
    // searched player loses the underline.
    final int paint_flags = current.isPlayedBySearchedPlayer() ? holder.id.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG
        : holder.id.getPaintFlags();
    holder.amount.setTypeface(null, typeface_style);
    holder.amount.setPaintFlags(paint_flags);
    holder.percentage.setTypeface(null, typeface_style);
    holder.percentage.setPaintFlags(paint_flags);

    // On click let the calling class know what childview is clicked to play the move and get the new data.
    // Also highlight clicked item
    row.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        GameListAdapter.this.setViewColor(v, true, position);
        GameListAdapter.this.onClickAction.play_move_at_location(GameListAdapter.this.data.get(position).getLocation());
      }
    });

    row.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(final View v, final MotionEvent event)
      {
        final ViewHolder holder = (ViewHolder) v.getTag();

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          holder.hovered = true;
          // The row bounds are in parent coordinates. The move check below adds the row's left and
          // top to the touch point to compare in the same space.
          GameListAdapter.this.activeBox = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());

          // Pressing previews the move. Only a full click plays it.
          GameListAdapter.this.onClickAction.show_selected_move(GameListAdapter.this.data.get(position).getLocation());
        }
        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
          holder.hovered = false;
        else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
          // Dragging outside the pressed row drops the highlight.
          if (!GameListAdapter.this.activeBox.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY()))
            holder.hovered = false;
        }

        GameListAdapter.this.setViewColor(v, holder.hovered, position);
        // ALWAYS RETURN FALSE SO THE CLICK LISTENER STILL FUNCTIONS!!
        return false;
      }
    });
    return row;
  }

  private int calculatePercentage(final int value, final int max)
  {
    // Integer division truncates, so 7 * 100 / 9 = 77.
    return value * 100 / max;
  }

  private void setViewColor(final View v, final boolean selected, final int position)
  {
    // Selection overrides the stripes: odd rows light gray, even rows transparent.
    v.setBackgroundColor(selected ? this.selectColor : position % 2 == 1 ? this.lightGrayColor : Color.TRANSPARENT);
  }

  private static class ViewHolder
  {
    public TextView id;
    TextView amount;
    TextView percentage;
    MyProgressBar progressbar;
    /**
     * Kept in the holder, so the hover state travels with the recycled row view.
     */
    boolean hovered = false;
  }
}
