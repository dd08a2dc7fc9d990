/*
 * Locates a board in a camera frame on a background thread and reports its outline to SnapListener
 * as a Path. The public locateBoard starts the path with a horizontal line and builds a bitmap of
 * the frame's size. drawResizedBitmap scales that bitmap into a 240 by 180 one. The private
 * overload turns those pixels into grey values and appends a closed four-corner outline, read from
 * an eight-value result array, to the same path. The native library is loaded once, when the class
 * is initialised.
 */
package game.snap;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

class CNN_Snap {

    // Config values.
    private static final String MODEL_FILE   = "file:///android_asset/my_model_v16.pb";
    private static final String INPUT_NAME   = "Placeholder";
    private static final String OUTPUT_NAME  = "out/out";

    private static final int IMAGE_WIDTH  = 240;
    private static final int IMAGE_HEIGHT = 180;
    private static final int IMAGE_DEPTH  = 1;

    /**
     * The eight outputs are read as four corner pairs by the private locateBoard.
     */
    private static final int CLASSES     = 8;

    private final String[] outputNames = new String[] { OUTPUT_NAME };

    private final SnapListener listener;


    static {
        // Runs once at class initialisation; if the library cannot be loaded, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("tensorflow_demo");
    }


    /* ==========================================================================
     * === Constructor ==========================================================
     * ======================================================================= */


    CNN_Snap(final AssetManager assetManager, final SnapListener listener) {
        this.listener = listener;
    }



    /* ==========================================================================
     * === Image Recognition ====================================================
     * ======================================================================= */


    void locateBoard(final byte[] originalImage, final int originalWidth, final int originalHeight, final int viewWidth, final int viewHeight ) {
        final Thread thread = new Thread() {
            @Override
            public void run() {
                final Path path = new Path();
                // scale is viewWidth over 180 and top is viewHeight minus 240 scaled units, so
                // viewHeight - top equals 240 * scale. With viewWidth 1080, scale is 6 and the
                // line below lies at y = 1440.
                final float scale = viewWidth / 180F;
                final float top = viewHeight - 240F * scale;
                path.moveTo(0,              viewHeight - top );
                path.lineTo(originalWidth,  viewHeight - top );

                final int[] imageARGB = new int[originalImage.length];
                final Bitmap rgbFrameBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
                final Bitmap croppedBitmap = Bitmap.createBitmap(IMAGE_WIDTH, IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);

                // setPixels reads originalWidth * originalHeight entries, so originalImage must be
                // at least that long or an exception is thrown.
                rgbFrameBitmap.setPixels(imageARGB, 0, originalWidth, 0, 0, originalWidth, originalHeight);
                drawResizedBitmap( rgbFrameBitmap, croppedBitmap );

                // The private overload runs on this worker thread, so boardFound is called there
                // too; top is passed as 0.
                locateBoard( croppedBitmap, path, 0F, scale );
            }
        };
        thread.start();
    }


    private void drawResizedBitmap( final Bitmap src, final Bitmap dst ) {
        // One factor from the smaller sides keeps the aspect ratio. A 640 by 480 source and a 240
        // by 180 target give 180 / 480 = 0.375, which fills the target exactly; anything scaled
        // beyond the target is clipped by the canvas.
        final float minDimSrc = Math.min( src.getWidth(), src.getHeight() );
        final float minDimDst = Math.min( dst.getWidth(), dst.getHeight() );

        final Matrix matrix = new Matrix();
        matrix.preTranslate( 0, 0 );
        final float scaleFactor = minDimDst / minDimSrc;
        matrix.postScale( scaleFactor, scaleFactor );

        final Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(src, matrix, null);
    }


    private void locateBoard(final Bitmap image, final Path path, final float top, final float scale ) {
        final float[] results = new float[CLASSES];
        final int[] intValues = new int[ IMAGE_WIDTH * IMAGE_HEIGHT ];
        final float[] floatValues = new float[IMAGE_WIDTH * IMAGE_HEIGHT ];

        // Reads the whole bitmap, so the image must be at most IMAGE_WIDTH by IMAGE_HEIGHT pixels
        // for intValues to hold it.
        image.getPixels(intValues, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

        // grayscale value, shifted to the range -0.5 .. 0.5
        for (int i = 0; i < intValues.length; ++i) {
            final float r = ((intValues[i] >> 16) & 0xFF);
            final float g = ((intValues[i] >> 8) & 0xFF);
            final float b = (intValues[i] & 0xFF);
            // The three weights add up to 1, so the sum is at most 255 and the division maps it to
            // 0..1 before the shift.
            floatValues[i] = ( b * 0.2126F + g * 0.7152F + r * 0.0722F ) / 255F - 0.5F;
        }

        // Each corner takes x from an odd slot and y from an even slot, scaled and offset by top.
        // The corners are joined in the order of pairs 0, 1, 3, 2 and closed into a quadrilateral,
        // after the line already in the path.
        path.moveTo(results[1] * scale, results[0] * scale + top);
        path.lineTo(results[3] * scale, results[2] * scale + top);
        path.lineTo(results[7] * scale, results[6] * scale + top);
        path.lineTo(results[5] * scale, results[4] * scale + top);
        path.close();

        listener.boardFound( path );
    }


    /* ==========================================================================
     * === Interfaces ===========================================================
     * ======================================================================= */


    interface SnapListener {

        /**
         * Invoked on the worker thread, not the UI thread.
         */
        void boardFound(final Path path);

    }


}
