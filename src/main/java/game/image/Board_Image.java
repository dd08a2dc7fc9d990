/*
 * Shows a square Go board that can be panned and zoomed, and reports taps on it as board points or
 * corners to a listener. It draws through Board_Draw on a canvas twice the view's size, placed
 * under one shared `matrix`. Scroll, pinch, setZoom and setSelectCorner each change `matrix`, and
 * checkMatrix then clamps zoom and pan before the matrix is applied. A tap maps back through the
 * inverse matrix to the index x + size*y. `setBoardChangeListener` must be called before the user
 * touches the board, because boardClicked calls the listener without a null check.
 */
package game.image;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import game.enums.Board_Size;
import game.errors.IllegalPlay;
import game.image.drawobject.DrawObject;

import java.util.ArrayList;
import java.util.List;

import nl.solrotec.gosujoseki.R;

public class Board_Image extends AppCompatImageView
{
    /**
     * Receives tap results from boardClicked and is set only through setBoardChangeListener.
     */
    private On_Board_Image_Touch_Listener listener;

    /**
     * boardTouched and forceMove receive the point index x + size*y, for a tap and a long press.
     * cornerSelected receives a value from 0 to 3 made by calcCorner.
     */
    public interface On_Board_Image_Touch_Listener
    {
        void boardTouched(short location);

        void forceMove(short location);

        void cornerSelected(byte location);
    }

    /**
     * Both start as the shorter screen side. setHeight later keeps height within [maxViewSize/2,
     * maxViewSize], and onMeasure reports these two values.
     */
    private int width;
    private int height;
    private Matrix matrix;
    private boolean showSelectCorner;
    private boolean force_move_on_long_press;
    private Board_Draw board_draw;
    private List<DrawObject> boardLayout;
    private Board_Size board_size;

    /**
     * Copy of `matrix` taken when a pinch begins. `mid` is that pinch's focus, and checkMatrix
     * also uses it as the pivot when it clamps the zoom.
     */
    private Matrix savedMatrix = new Matrix();
    private PointF mid = new PointF();

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;

    /**
     * Example: on a 1080x1920 screen, maxViewSize is 1080 and maxCanvasSize is 2160. At minZoom
     * 0.5 the whole canvas fills the view, and at maxZoom 1 the view shows half of it.
     */
    private int maxViewSize;
    private int maxCanvasSize;
    private static final float minZoom = 0.5f;
    private static final int maxZoom = 1;
    private static final int bgZoom = 2;

    public Board_Image(Context context) {
        super(context);
        this.showSelectCorner = false;
        this.force_move_on_long_press = true;
        this.matrix = new Matrix();
        init(context);
    }

    public Board_Image(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.showSelectCorner = false;
        this.force_move_on_long_press = true;
        this.matrix = new Matrix();
        init(context);
    }

    public Board_Image(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.showSelectCorner = false;
        this.force_move_on_long_press = true;
        this.matrix = new Matrix();
        init(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(width, height);
    }

    private void init(Context context) {
        this.board_size = Board_Size.SIZE_19_19;

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        maxViewSize = width > height ? height : width;
        this.width = maxViewSize;
        this.height = maxViewSize;

        maxCanvasSize = maxViewSize*bgZoom;


        matrix.setTranslate(0,0);
        // setScale replaces the translation set just before, so the view starts at scale 0.5 with
        // no offset, which shows the full board.
        matrix.setScale(0.5f, 0.5f);
        this.setImageMatrix(matrix);

        this.boardLayout = new ArrayList<>();
        this.board_draw = new Board_Draw(
                BitmapFactory.decodeResource(getResources(), R.drawable.board_kaya),
                BitmapFactory.decodeResource(getResources(), R.drawable.black),
                BitmapFactory.decodeResource(getResources(), R.drawable.white),
                maxCanvasSize, bgZoom,
                ContextCompat.getColor(getContext(), R.color.colorSelect),
                ContextCompat.getColor(getContext(), R.color.color_guess_red),
                ContextCompat.getColor(getContext(), R.color.color_guess_green),
                ContextCompat.getColor(getContext(), R.color.color_guess_orange)
        );

        mGestureDetector = new GestureDetector(context, new Gesture());
        // Both detectors are fed from onTouchEvent, and their listeners edit `matrix`.
        mScaleDetector = new ScaleGestureDetector(context, new Scale());
        updateImage();
    }

    @Override
    protected void onDraw(Canvas canvas){
        canvas.save();
        canvas.concat(matrix);
        board_draw.draw(canvas, boardLayout, showSelectCorner);
        canvas.restore();
    }

    //--------------------------------------------------------//
    // Sets
    //--------------------------------------------------------//
    public void setBackGround(int newBackgroundId) {
        board_draw.setBackground(BitmapFactory.decodeResource(getResources(), newBackgroundId));
        updateImage();
    }

    public void setShowCoordinate(boolean showCoordinate) {
        board_draw.setShowCoordinate(showCoordinate);
        updateImage();
    }

    public boolean setSelectCorner() {
        // In both directions of the toggle the scale drops to 0.01, and checkMatrix raises it to
        // the minimum zoom, so the whole board is shown. The new state is returned.
        showSelectCorner = !showSelectCorner;
        matrix.setScale(0.01f, 0.01f);
        this.setImageMatrix(checkMatrix());
        updateImage();
        return showSelectCorner;
    }

    public void set_force_move_on_long_press(boolean value) {
        this.force_move_on_long_press = value;
    }

    public void selectLocation(short location) {
        // The list is a new list but holds the same DrawObject instances, so the selection flags
        // change on the caller's objects. Every object at `location` is selected, and if none
        // match, nothing stays selected.
        List<DrawObject> showSelected = new ArrayList<>(boardLayout);
        for(DrawObject child: showSelected) {
            child.setSelected(false);
            if(child.getLocation() == location) {
                child.setSelected(true);
            }
        }
        setBoardLayout(showSelected);
    }

    public void setHeight(int newHeight) {
        // Example with maxViewSize 1080: 2000 becomes 1080, 300 becomes 540 and 800 stays 800.
        newHeight = (newHeight > maxViewSize) ? maxViewSize :
                (newHeight < (maxViewSize / 2)) ? (maxViewSize / 2) :
                        newHeight;
        // The new height is stored first, so checkMatrix clamps against it.
        this.height = newHeight;
        this.setImageMatrix(checkMatrix());
        // requestLayout makes onMeasure report the new height.
        this.requestLayout();
    }

    public void setZoom(float boardZoom, float xTrans, float yTrans) {
        // Example: boardZoom 1 gives scale 0.5 (full board) and boardZoom 0.5 gives scale 1
        // (maxZoom). Values outside the limits are clamped by checkMatrix.
        float zoom = minZoom /  boardZoom;

        // xTrans and yTrans are fractions of the canvas. postScale also scales this offset: with
        // xTrans 0.5, canvas 2160 and scale 1, the offset is -1080, which shows the right half.
        matrix.setTranslate(-xTrans*maxCanvasSize, -yTrans*maxCanvasSize);
        matrix.postScale(zoom, zoom);

        this.setImageMatrix(checkMatrix());
    }

    public void setBoardLayout(List<DrawObject> boardLayout) {
        // The list is stored by reference, not copied.
        this.boardLayout = boardLayout;
        updateImage();
    }

    public void set_board_size(Board_Size board_size) {
        this.board_size = board_size;
        // No redraw is requested here, so the next redraw uses the new size.
        board_draw.set_board_size(this.board_size);
    }

    //--------------------------------------------------------//
    // Touch Stuff
    //--------------------------------------------------------//

    private void updateImage() {
        // postInvalidate may be called from any thread and schedules onDraw.
        this.postInvalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev ) {
        // The scale detector sees every event. The gesture detector is skipped during a pinch, so
        // a pinch does not also fire taps or scrolls. Returning true keeps the event stream
        // coming.
        mScaleDetector.onTouchEvent(ev);
        if(!mScaleDetector.isInProgress()){
            mGestureDetector.onTouchEvent(ev);
        }
        return true;
    }

    private class Gesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent evt) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent evt) {
            boardClicked(evt, false);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent evt) {
            super.onLongPress(evt);
            if(force_move_on_long_press)
                boardClicked(evt, true);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The scroll distances are the previous position minus the current one, so negating
            // them makes the board follow the finger, moved 1.5 times as far.
            matrix.postTranslate(-distanceX * 1.5f, -distanceY * 1.5f);
            setImageMatrix(checkMatrix());
            return true;
        }
    }

    private class Scale extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float startDistance;

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Each step restarts from the snapshot, so the ratio is measured from the start of the
            // pinch and does not pile up. Example: start span 200 and current span 300 give p =
            // 1.5 about the first focus.
            matrix.set(savedMatrix);
            final float p = detector.getCurrentSpan() / startDistance;
            matrix.postScale(p, p, mid.x, mid.y);
            setImageMatrix(checkMatrix());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            savedMatrix.set(matrix);
            mid.set(detector.getFocusX(), detector.getFocusY());
            startDistance = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }


    private void boardClicked(MotionEvent evt, boolean force_move) {
        if(showSelectCorner){
            // The flag is cleared before the callback. The matrix stays at its zoomed-out scale.
            showSelectCorner = false;
            listener.cornerSelected(calcCorner((int) evt.getX(), (int) evt.getY()));
            return;
        }

        try {
            if(force_move) {
                listener.forceMove(calcStone((int) evt.getX(), (int) evt.getY()));
            } else {
                listener.boardTouched(calcStone((int) evt.getX(), (int) evt.getY()));
            }
        } catch (IllegalPlay ignore) {}
    }

    private short calcStone(int x, int y) throws IllegalPlay {
        float[] des = {x, y};
        Matrix inverse = new Matrix();
        // The inverse maps view pixels back to canvas pixels, which Board_Draw then turns into
        // line indices.
        matrix.invert(inverse);
        inverse.mapPoints(des);

        byte size = board_size.get_board_size();

        //possible index error workaround
        int x_index = board_draw.calculateCoordinate(des[0]);
        // Only the upper bound is checked. Example on 19x19: x_index 3 and y_index 2 give 3 + 19*2
        // = 41.
        if(x_index >= size) { throw new IllegalPlay("board edge clicked"); }
        int y_index = board_draw.calculateCoordinate(des[1]);
        if(y_index >= size) { throw new IllegalPlay("board edge clicked"); }

        return (short) (x_index + (board_size.get_board_size() * y_index));
    }

    private byte calcCorner(int x, int y) {
        // Uses raw view coordinates: top-right gives 0, top-left 1, bottom-right 2 and bottom-left
        // 3.
        byte ret = 0;
        if(x < width/2){
            ret = 1;
        }
        if(y > height/2){
            ret += 2;
        }
        return ret;
    }

    //--------------------------------------------------------//
    // Matrix Stuff
    //--------------------------------------------------------//
    private Matrix checkMatrix() {
        // While corners are being selected, the scale is reset every time, so panning and pinching
        // cannot move the zoomed-out board.
        if(showSelectCorner){
            matrix.setScale(0.01f, 0.01f);
        }
        // The minimum scale shrinks with the view height. Example: height 540 of 1080 gives
        // viewScale 0.5 and a minimum of 0.25, at which the 2160 canvas is exactly 540 tall.
        float viewScale = ((float) height) / maxViewSize;
        float[] f = new float[9];
        matrix.getValues(f);
        // Only the X scale is read. Every scale applied here is uniform, so X and Y stay equal.
        if(f[Matrix.MSCALE_X] > maxZoom|| f[Matrix.MSCALE_X] < minZoom*viewScale){
            float scale = (f[Matrix.MSCALE_X] > maxZoom) ? (maxZoom / f[Matrix.MSCALE_X]) : (minZoom*viewScale) / f[Matrix.MSCALE_X];
            matrix.postScale(scale, scale, mid.x, mid.y);
            matrix.getValues(f);
        }
        // Each bound is the most negative allowed offset, so the canvas edge cannot move inside
        // the view.
        float maxXBound = -(f[Matrix.MSCALE_X] * maxCanvasSize - width);
        float maxYBound = -(f[Matrix.MSCALE_X] * maxCanvasSize - height);
        // Only X is centred when the canvas is narrower than the view. Example: scale 0.25 and
        // width 1080 give 540 - 1080 = -540, so the bound is 540, halved to 270.
        maxXBound = maxXBound > 0 ? maxXBound/2 : maxXBound;
        f[Matrix.MTRANS_X] = Math.max(maxXBound, Math.min(f[Matrix.MTRANS_X], 0));
        f[Matrix.MTRANS_Y] = Math.max(maxYBound, Math.min(f[Matrix.MTRANS_Y], 0));
        matrix.setValues(f);
        return matrix;
    }

    //--------------------------------------------------------//
    // Listener Stuff
    //--------------------------------------------------------//

    public void setBoardChangeListener(On_Board_Image_Touch_Listener listener) {
        this.listener = listener;
    }
}
