package game.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import game.enums.Board_Size;
import game.errors.IllegalPlay;
import game.image.drawobject.DrawAbstract;
import game.image.drawobject.DrawObject;
import game.image.drawobject.DrawStone;
import game.image.drawobject.DrawText;

import java.util.List;

/**
 *
 * This is a class that draws in the canvas.
 *
 */

class Board_Draw {

    /** Bitmap containing the board */
    private Bitmap background;
    /** Bitmap containing a black stone */
    private Bitmap blackStone;
    /** Bitmap containing a white stone */
    private Bitmap whiteStone;
    /** Color with which we select */
    private int colour_select;
    /** Color of red lables */
    private int colour_red;
    /** Color of green lables */
    private int colour_green;
    /** Color of orange lables */
    private int colour_orange;
    /** Dimension of the board */
    private Board_Size board_size;
    /** True means the coordinates appear around the board */
    private boolean showCoordinate;
    /** Matrix used to transform the size of the background bitmap */
    private Matrix backgroundMatrix;
    /** Inverse of backgroundMatrix */
    private Matrix backgroundMatrixInverse;

    private Rect source;
    private Rect destination;
    private float[] lineLocations;
    private float globalPointRadius;
    private final Paint globalPaint;
    private final Paint globalTextPaint;
    /** How much is the coordinates text above the line */
    private int globalCoordinateTextHeight;
    /** How much is the stone text above the centre of the stone */
    private int globalTextHeight;
    /** Max canvas size */
    private final int maxCanvasSize;
    /** The number of pixels in a cell */
    private int cellSize;
    /** The number of pixels from the edge of the board to the edge of the canvas */
    private int edgeSize;
    /** Zoom factor of the background design, used to scale the stroke widths */
    private final int bgZoom;

    /**
     * Constructor
     *
     * @param background A Bitmap containing the board
     * @param blackStone A Bitmap containing a black stone
     * @param whiteStone A Bitmap containing a white stone
     * @param maxCanvasSize Max canvas size
     * @param bgZoom Zoom factor of the background design
     * @param colour_select Color with which we select
     * @param colour_red Color of red lables
     * @param colour_green Color of green lables
     * @param colour_orange Color of orange lables
     */
    Board_Draw (Bitmap background, Bitmap blackStone, Bitmap whiteStone, int maxCanvasSize, int bgZoom,
                int colour_select, int colour_red,int colour_green, int colour_orange) {

        this.background = background;
        this.blackStone = blackStone;
        this.whiteStone = whiteStone;
        this.colour_select = colour_select;
        this.colour_red = colour_red;
        this.colour_green = colour_green;
        this.colour_orange = colour_orange;
        this.showCoordinate = true;
        this.board_size = Board_Size.SIZE_19_19;
        this.bgZoom = bgZoom;
        this.maxCanvasSize = maxCanvasSize;
        // globalPaint draws grid lines, coordinates, star points and filled marks. globalTextPaint
        // draws label text and outlined figures.
        globalPaint = new Paint();
        globalPaint.setStyle(Paint.Style.FILL);
        globalPaint.setColor(Color.BLACK);
        globalPaint.setAntiAlias(true);
        globalPaint.setTextAlign(Paint.Align.CENTER);
        globalTextPaint = new Paint();
        globalTextPaint.setStyle(Paint.Style.FILL);
        globalTextPaint.setColor(Color.BLACK);
        globalTextPaint.setAntiAlias(true);
        globalTextPaint.setTextAlign(Paint.Align.CENTER);

        // Must run last. It reads background.getWidth() and configures both paints, so the
        // background and the paints must already be set.
        calculateDimensions();
    }

    /**
     * Calculates the board coordination out of the screen coordination.
     * @param location The screen x or y location
     * @returns Coordinate
     */
    int calculateCoordinate (float location) throws IllegalPlay {
        // Adding half a cell before the integer division snaps to the nearest line. With edgeSize
        // 50 and cellSize 50, location 120 gives (120 - 50 + 25) / 50 = 1.
        int line = (int)(location - edgeSize + cellSize / 2)/
                cellSize;
        if(location < edgeSize/2|| line < 0 || line >= board_size.get_board_size())
            throw new IllegalPlay("board edge illegal click");
        return line;
    }

    /**
     * method for draw the board
     *
     * @param canvas - the canvas to draw on
     * @param board_labels - a List of DrawObject that will be draw on the board
     * @param draw_choose_corner - a boolean to present the corner board pieces
     */
    void draw (Canvas canvas, List<DrawObject> board_labels, boolean draw_choose_corner) {

        // drawFigure and drawChooseCornerSquare can leave globalPaint in another colour, so every
        // frame starts from black.
        globalPaint.setColor(Color.BLACK);

        int board_width_length = board_size.get_board_size();
        // erase the all board
        canvas.drawBitmap(background, backgroundMatrix, null);

        // draw coordinates and lines.
        drawCoordinatesAndLines(canvas, board_width_length);

        // In corner-choosing mode, the stones and labels are replaced by the four corner squares.
        if (!draw_choose_corner) {
            // draw board labels
            drawStonesLabels(canvas, board_labels, board_width_length);
        } else {
            // draw corner board label
            drawChooseCornerLayout(canvas);
        }
    }

    /**
     * Set the bitmap of the board.
     * @param background the bitmap of the board
     */
    public void setBackground(Bitmap background) {
        this.background = background;
        // backgroundMatrix and its inverse scale by the bitmap's width, so they are recomputed.
        calculateDimensions();
    }

    /**
     * Set the coordinate field on or off
     * @param show true to show the coordination on the board.
     */
    void setShowCoordinate(boolean show) {
        this.showCoordinate = show;
        // cellSize, edgeSize and the line positions all depend on this flag, so they are
        // recomputed.
        calculateDimensions();
    }

    /**
     * Sets the size of the board
     * @param board_size the board size.
     */
    void set_board_size(Board_Size board_size) {
        this.board_size = board_size;
        // All pixel positions depend on the line count, so they are recomputed.
        calculateDimensions();
    }

    /**
     * Updates all the dimensions.
     */
    private void calculateDimensions() {
        int size = board_size.get_board_size();
        if (showCoordinate) {
            // leave one extra cell of room for the coordinates
            cellSize = maxCanvasSize / (size + 1);
            // With maxCanvasSize 1000 and size 19, cellSize = 1000 / 20 = 50 and edgeSize = (1000
            // - 18 * 50) / 2 = 50.
            edgeSize = (maxCanvasSize - (size - 1) * cellSize) / 2;
        } else {
            cellSize = maxCanvasSize / size;
            // With maxCanvasSize 1000 and size 19, cellSize = 1000 / 19 = 52 and edgeSize = (1000
            // - 936) / 2 = 32.
            edgeSize = (maxCanvasSize - (size - 1) * cellSize) / 2;
        }
        // This works out to 1.35 * bgZoom, e.g. a width of 2.7 for bgZoom 2.
        globalPaint.setStrokeWidth(maxCanvasSize / (maxCanvasSize / (1.35f * bgZoom)));
        globalPaint.setTextSize(maxCanvasSize / 50);
        source = new Rect();
        // The bounds of "A" give a cap height. Half of it is added to a baseline so the text is
        // centred on a point, because drawText takes y as the baseline.
        globalPaint.getTextBounds("A", 0, "A".length(), source);
        globalCoordinateTextHeight = Math.abs(source.height()) / 2;

        globalTextPaint.setStrokeWidth(maxCanvasSize / (maxCanvasSize / (4f / bgZoom)));

        globalTextPaint.setStrokeWidth(maxCanvasSize / (maxCanvasSize / 8));
        globalTextPaint.setTextSize(maxCanvasSize / 29);

        globalTextPaint.getTextBounds("A", 0, "A".length(), source);
        globalTextHeight = Math.abs(source.height()) / 2;

        // cellSize / 8 is integer division, e.g. cellSize 50 gives radius 6.
        globalPointRadius = cellSize / 8;
        // Each line takes four floats (x0, y0, x1, y1). The first size * 4 entries hold the
        // horizontal lines and the rest hold the vertical ones, matching the layout drawLines
        // expects.
        lineLocations = new float[size * 8];
        int max = size * 4;
        for (int x = 0; x < size; x++) {
            int rowPosition = edgeSize + cellSize * x;
            lineLocations[x * 4] = edgeSize;
            lineLocations[x * 4 + 1] =  rowPosition;
            lineLocations[x * 4 + 2] = maxCanvasSize - edgeSize;
            lineLocations[x * 4 + 3] =rowPosition;
            lineLocations[x * 4 + max] = rowPosition;
            lineLocations[x * 4 + max + 1] = edgeSize;
            lineLocations[x * 4 + max + 2] =  rowPosition;
            lineLocations[x * 4 + max + 3] = maxCanvasSize - edgeSize;
        }

        backgroundMatrix = new Matrix();
        // The bitmap is scaled uniformly by width, so its height scales by the same factor.
        float scale = (float) maxCanvasSize / background.getWidth();
        backgroundMatrix.postScale(scale, scale);
        backgroundMatrixInverse = new Matrix();
        // The inverse maps canvas rectangles back to bitmap pixels, which lets a background patch
        // be copied under a label.
        backgroundMatrix.invert(backgroundMatrixInverse);
    }

    /**
     * Draw corner board letters A-D
     * @param canvas the canvas
     */
    private void drawChooseCornerLayout(Canvas canvas){
        float text_size;
        float text_middle;

        drawChooseCornerSquare(canvas, 0, 0);
        drawChooseCornerSquare(canvas, 0, 1);
        drawChooseCornerSquare(canvas, 1, 0);
        drawChooseCornerSquare(canvas, 1, 1);
        float centerX = maxCanvasSize * 0.5f;
        float centerY = maxCanvasSize * 0.5f;

        // draw letters A,B,C,D
        text_size = maxCanvasSize * 0.3f;

        // This is a copy, so the typeface and size changes do not carry over to globalPaint.
        Paint textPaint = new Paint(globalPaint);
        textPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        textPaint.setTextSize(text_size);
        textPaint.setColor(0xEE565656);

        textPaint.getTextBounds("A", 0, 1, source);
        text_middle = Math.abs(source.height()) / 2;


        // The letters sit 4.5 cells from the centre: A top left, B top right, C bottom left, D
        // bottom right. text_middle moves the baseline down so each glyph is centred vertically.
        canvas.drawText("A" , centerX - 4.5f * cellSize  , centerY - 4.5f * cellSize + text_middle, textPaint);

        canvas.drawText("B", centerX + cellSize * 4.5f, centerY - cellSize * 4.5f + text_middle, textPaint);

        canvas.drawText("C", centerX - 4.5f * cellSize, centerY + 4.5f * cellSize + text_middle, textPaint);

        canvas.drawText("D", centerX + 4.5f * cellSize, centerY + 4.5f * cellSize + text_middle, textPaint);

    }
    /**
     * Draw the board background for the corner board letters
     * @param canvas the canvas
     * @param cornerCol col position board
     * @param cornerRow row position board
     */
    private void drawChooseCornerSquare(Canvas canvas, int cornerCol, int cornerRow) {
        globalPaint.setColor(0xAADFDDDE);
        // The corners lie in steps of 9 cells. Each square starts half a cell in and is 8 cells
        // wide.
        float left = edgeSize + cornerCol * 9 * cellSize + cellSize / 2;
        float top = edgeSize + cornerRow * 9 * cellSize + cellSize / 2;

        Path path = new Path();
        path.addRect(left, top, left + 8*cellSize,
                top + 8*cellSize, Path.Direction.CW);
        path.setFillType(Path.FillType.EVEN_ODD);
        // globalPaint is left in this colour. draw() resets it at the start of the next frame.
        canvas.drawPath(path, globalPaint);
    }

    /**
     * Draw the coordination on the board.
     * @param canvas the canvas.
     * @param boardWidthLength the size of the board.
     */
    private void drawCoordinatesAndLines(Canvas canvas, int boardWidthLength) {
        // if we need to draw the coordinates
        if (showCoordinate) {
            String chr = "A";
            int edgeTextSize = edgeSize / 2;
            for (int x = 0; x < boardWidthLength; x++) {
                int textHorizontalPosition = edgeSize + cellSize * x;
                int textVerticalPosition = edgeSize + globalCoordinateTextHeight + cellSize * x;
                // draw the numbers of the rows
                canvas.drawText(Integer.toString(boardWidthLength-x), edgeTextSize, textVerticalPosition, globalPaint);
                canvas.drawText(Integer.toString(boardWidthLength-x), maxCanvasSize-edgeTextSize, textVerticalPosition, globalPaint);
                //draw the A,B,C.. of the columns
                canvas.drawText(chr, textHorizontalPosition, maxCanvasSize - edgeTextSize + globalCoordinateTextHeight, globalPaint);
                canvas.drawText(chr, textHorizontalPosition, edgeTextSize + globalCoordinateTextHeight, globalPaint);
                chr = String.valueOf((char) (chr.charAt(0) + 1));
                // the letter I is skipped in the coordinates
                if (chr.equals("I")) {
                    chr = "J";
                }
            }
        }
        // draw lines
        canvas.drawLines(lineLocations, globalPaint);

        //draw stars point
        for (short i : board_size.get_star_point_locations()) {
            // Each short is a point index that board_size converts into a column and a row.
            int col_location = board_size.calculate_x_location(i);
            int row_location = board_size.calculate_y_location(i);
            canvas.drawCircle((edgeSize + cellSize * col_location),
                    (edgeSize + cellSize * row_location),
                    globalPointRadius, globalPaint);
        }
    }

    /**
     * Draw all label from the game object
     * @param canvas the canvas
     * @param board_labels list of DrawObjects
     * @param board_width_length the width of  the board
     */
    private void drawStonesLabels(Canvas canvas, List<DrawObject> board_labels, int board_width_length) {

        int colour = Color.BLACK;
        // iterate over all the labels and drawl each one depending on draw type
        for (DrawObject object : board_labels) {
            // reset the colour to black.
            colour = Color.BLACK;
            // get the location
            short location = object.getLocation();

            // location is row * width + column.
            int col_location = location % board_width_length;
            int row_location = location / board_width_length;

            for (String draw_type : object.getDrawTypes()) {
                // decide wich draw function to go in
                switch (draw_type) {
                    case "CR":
                    case "MA":
                    case "SQ":
                    case "TR":
                    case "CB":
                    case "CW":
                    case "CS":
                        drawFigure(canvas, col_location, row_location, draw_type, colour);
                        break;
                    case "BO":
                        drawFigure(canvas, col_location, row_location, draw_type, Color.BLACK);
                        break;
                    case "WO":
                        drawFigure(canvas, col_location, row_location, draw_type, Color.WHITE);
                        break;
                    case "BlackStone":
                        colour = Color.WHITE;
                        drawStone(canvas, blackStone, col_location, row_location);
                        break;
                    case "WhiteStone":
                        drawStone(canvas, whiteStone, col_location, row_location);
                        break;
                    case "LB":
                        drawText(canvas, object, colour, colour_select, board_width_length);
                        break;
                    case "LBO":
                        // This marks the object as selected, which persists on it. drawText then
                        // bolds the text and draws a circle in the given colour behind it. Plain
                        // LB draws the circle only if the object was already selected.
                        object.setSelected(true);
                        drawText(canvas, object, colour, colour_orange, board_width_length);
                        break;
                    case "LBR":
                        object.setSelected(true);
                        drawText(canvas, object, colour, colour_red, board_width_length);
                        break;
                    case "LBG":
                        object.setSelected(true);
                        drawText(canvas, object, colour, colour_green, board_width_length);
                        break;

                    default: {
                        // Unknown draw types are only logged and nothing is drawn.
                        Log.d("default", draw_type + " " + object.getTextString());
                    }
                }

            }
        }
    }


    private void draw_objects(Canvas canvas, List<DrawAbstract> board_labels, int board_width_length) {

        // while drawing text, bitmap come with background.
        int text_bitmap_size = 9 * cellSize / 20;
        int offset_location_1, offset_location_2;
        for (DrawAbstract draw_object : board_labels) {
            // get the location
            short location = draw_object.get_location();
            offset_location_1 = edgeSize + (location / board_width_length) * cellSize - cellSize / 2;
            offset_location_2 = edgeSize + (location % board_width_length) * cellSize - cellSize / 2;
            // decied which drawing function to go in- based on the class type
            if(draw_object instanceof DrawText) { // drawing text label
                RectF r = new RectF(offset_location_2 - text_bitmap_size,
                        offset_location_1 - text_bitmap_size,
                        offset_location_2 + text_bitmap_size,
                        offset_location_1 + text_bitmap_size);
                RectF s = new RectF(offset_location_2 - text_bitmap_size,
                        offset_location_1 - text_bitmap_size,
                        offset_location_2 + text_bitmap_size,
                        offset_location_1 + text_bitmap_size);
                backgroundMatrixInverse.mapRect(s);
                source = new Rect((int) s.left, (int) s.top, (int) s.right, (int) s.bottom);
                canvas.drawBitmap(background, source, r, globalPaint);
                draw_object.draw(canvas);
            } else if (draw_object instanceof  DrawStone) { // drawing stone
                if (((DrawStone) draw_object).get_stone_colour()) {
                    drawStone(canvas, blackStone, location , board_width_length);

                } else {
                    drawStone(canvas, blackStone, location , board_width_length);
                }
                draw_object.draw(canvas);
            } else {
                draw_object.draw(canvas);
            }
        }
    }


    /**
     * Draw stones using the bitmap of the stones.
     * @param canvas the canvas
     * @param stone blackStone or whiteStone
     * @param col_location    board column location
     * @param row_location    board row location
     */
    private void drawStone(Canvas canvas, Bitmap stone, int col_location, int row_location) {
        // The stone bitmap is stretched into a square one cell wide, centred on the intersection.
        int top = edgeSize + cellSize * row_location - cellSize / 2;
        int left = edgeSize + cellSize * col_location - cellSize / 2;
        source = new Rect(0, 0, stone.getWidth(), stone.getHeight());
        destination = new Rect(left,
                top,
                left + cellSize,
                top + cellSize);
        canvas.drawBitmap(stone, source, destination, globalPaint);
    }

    /**
     * Draw the character A,B,C.. on the board
     * @param canvas the canvas
     * @param object the label object
     * @param fontColor the color of the character
     * @param drawSelectColor The color where the stones been selected!
     * @param board_width_length the width of the board
     */
    private void drawText(Canvas canvas, DrawObject object, int fontColor, int drawSelectColor, int board_width_length) {

        // Selected labels are drawn in bold. The flag stays on the shared paint until the next
        // drawText call.
        globalTextPaint.setFakeBoldText(object.isSelected());

        int vertical_location = edgeSize + (object.getLocation() / board_width_length) * cellSize;
        int horizontal_location = edgeSize + (object.getLocation() % board_width_length) * cellSize;
        // This is slightly under half a cell, e.g. 22 px for cellSize 50.
        int halfSizeCell = 9 * cellSize / 20;
        // When the label is the object's only draw type, the background patch is copied over the
        // intersection to hide the grid lines behind the text. When a stone is also listed, the
        // patch is skipped so the stone is not covered.
        if (object.getDrawTypes().size() == 1) {

            RectF r = new RectF(horizontal_location - halfSizeCell,
                    vertical_location - halfSizeCell,
                    horizontal_location + halfSizeCell,
                    vertical_location + halfSizeCell);
            RectF s = new RectF(horizontal_location - halfSizeCell,
                    vertical_location - halfSizeCell,
                    horizontal_location + halfSizeCell,
                    vertical_location + halfSizeCell);
            // This converts the canvas rectangle to bitmap coordinates. The source rectangle is
            // truncated to whole pixels.
            backgroundMatrixInverse.mapRect(s);
            source = new Rect((int) s.left, (int) s.top, (int) s.right, (int) s.bottom);
            canvas.drawBitmap(background, source, r, globalPaint);
        }

        if (object.isSelected()) {
            globalPaint.setColor(drawSelectColor);
            canvas.drawCircle(horizontal_location,
                    vertical_location, cellSize / 2f, globalPaint);
            // Selected labels always use black text on the coloured circle, whatever colour was
            // passed in.
            fontColor = Color.BLACK;
        }

        globalTextPaint.setColor(fontColor);
        canvas.drawText(object.getTextString().toUpperCase(),
                horizontal_location, globalTextHeight + vertical_location, globalTextPaint);
        // Both paints are reset so later drawing starts from black.
        globalPaint.setColor(Color.BLACK);
        globalTextPaint.setColor(Color.BLACK);
    }

    /**
     * @param canvas Canvas to draw on
     * @param col_location Location of the painting
     * @param row_location Location of the painting
     * @param type Type of the painting
     * @param colour User to determine the colour of painting of black and white figures
     */
    private void drawFigure(Canvas canvas, int col_location, int row_location,
                            String type, int colour) {
        int centerX = edgeSize + cellSize * col_location;
        int centerY = edgeSize + cellSize * row_location;
        float markHalfSize = cellSize / 3f;
        float ownerHalfSize = cellSize / 6.5f;
        // globalPaint is not reset here. Later figures in the same frame start from this colour
        // unless they set their own.
        globalPaint.setColor(colour);
        globalTextPaint.setColor(colour);
        switch (type) {
            case "CS": // Set circle
                globalPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, cellSize / 3.5f, globalPaint);
                globalPaint.setStyle(Paint.Style.FILL);
                break;
            case "CB": // Set the circle symbol to black
                globalPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, cellSize / 3.5f, globalPaint);
                globalPaint.setStyle(Paint.Style.FILL);
                break;
            // This is drawn white regardless of the colour passed in, then globalPaint is set back
            // to black and FILL.
            case "CW": // Set the circle symbol to white
                globalPaint.setStyle(Paint.Style.STROKE);
                globalPaint.setColor(Color.WHITE);
                canvas.drawCircle(centerX, centerY, cellSize / 3.5f, globalPaint);
                globalPaint.setColor(Color.BLACK);
                globalPaint.setStyle(Paint.Style.FILL);
                break;
            case "CR": // Circle mark
                // An outline, so a stone under the mark still shows its colour.
                globalPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, markHalfSize, globalPaint);
                globalPaint.setStyle(Paint.Style.FILL);
                break;
            case "MA": // Cross mark
                canvas.drawLine(centerX - markHalfSize, centerY - markHalfSize,
                        centerX + markHalfSize, centerY + markHalfSize, globalTextPaint);
                canvas.drawLine(centerX - markHalfSize, centerY + markHalfSize,
                        centerX + markHalfSize, centerY - markHalfSize, globalTextPaint);
                break;
            case "BO": // Set the black marker
            case "WO": // Set the white marker
                canvas.drawRect(centerX - ownerHalfSize,
                        centerY - ownerHalfSize,
                        centerX + ownerHalfSize,
                        centerY + ownerHalfSize,
                        globalTextPaint);
                break;
            case "SQ": // square mark
                canvas.drawRect(centerX - markHalfSize, centerY - markHalfSize,
                        centerX + markHalfSize, centerY + markHalfSize, globalTextPaint);
                break;
            case "TR": // triangle mark
                // The apex is a third of a cell above the point and the base is a quarter cell
                // below it.
                float small = cellSize / 4f;

                Path path = new Path();
                path.moveTo(centerX, centerY - markHalfSize);
                path.lineTo(centerX + markHalfSize, centerY + small);
                path.lineTo(centerX - markHalfSize, centerY + small);
                path.lineTo(centerX, centerY - markHalfSize);
                path.close();

                // STROKE is switched on only for this path. The paint is shared with label text,
                // which needs FILL.
                globalTextPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, globalTextPaint);
                globalTextPaint.setStyle(Paint.Style.FILL);
                break;
            default:
                break;
        }
        // Only the text paint is reset here. globalPaint keeps the colour set above.
        globalTextPaint.setColor(Color.BLACK);
    }

}
