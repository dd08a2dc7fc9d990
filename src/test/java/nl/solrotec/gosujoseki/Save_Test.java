/*
 * Checks the save dialog after two moves on the play screen. It tests the preview image and the
 * two share buttons, which start chooser intents that carry the game either as SGF text or as a
 * JPEG file written under the app's files directory.
 */
package nl.solrotec.gosujoseki;

import static nl.solrotec.gosujoseki.App_Runner.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import game.enums.Board_Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Save_Test
{
    @Test
    public void share_dialog_sends_a_jpeg_image_and_the_sgf_moves() throws Exception
    {
        Activity_Main activity = start_screen(R.id.menu_play);
        tap(activity, Board_Size.SIZE_19_19, 3, 3);
        tap(activity, Board_Size.SIZE_19_19, 15, 15);
        // Clearing the activities started so far makes getNextStartedActivity return the share
        // chooser started below.
        shadowOf(activity).clearNextStartedActivities();

        menu(activity, R.id.menu_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View board = activity.findViewById(R.id.boardImage);
        ImageView preview = dialog.findViewById(R.id.share_image);
        // The preview holds a bitmap as wide as the board view, shown at half that width.
        assertEquals(board.getWidth(), preview.getDrawable().getIntrinsicWidth());
        assertEquals(board.getWidth() / 2, preview.getLayoutParams().width);

        click(dialog, R.id.share_button_sgf);
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent sgf = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", sgf.getType());
        // The SGF ends with the size, the komi, today's date as yyyy-MM-dd, and the moves (3, 3)
        // as dd and (15, 15) as pp.
        assertTrue(sgf.getStringExtra(Intent.EXTRA_TEXT).endsWith("SZ[19]KM[6.5]DT["
                + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "];B[dd];W[pp])"));

        menu(activity, R.id.menu_save);
        click(ShadowDialog.getLatestDialog(), R.id.share_button_image);
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", image.getType());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("nl.solrotec.gosujoseki.fileprovider", uri.getAuthority());
        // Exactly one image file is written, and the content URI's path names it under images.
        File[] files = new File(activity.getFilesDir(), "images").listFiles();
        assertEquals(1, files.length);
        assertEquals("/images/" + files[0].getName(), uri.getPath());
        byte[] jpeg = Files.readAllBytes(files[0].toPath());
        // A JPEG file starts with the bytes FF D8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
