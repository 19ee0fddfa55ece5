/*
 * Helps the Robolectric tests drive the app from outside. The helpers play back the results other
 * screens would return and run the main looper so posted work finishes. They also compare pixels
 * with room for lossy encoding.
 */
package com.daltelix.pakistan.independenceday.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

public final class TestUtil {
    /** Runs the main looper until background work (AsyncTask, image loading) has shown its result. */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 250 rounds of a looper idle plus a 20 ms sleep, about five seconds. The
        // final assert then fails the test if the condition never came true.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Adds a photo in the editor as the picker and the crop screen would hand it back. */
    public static void addPhoto(BackChangerActivity editor, Bitmap photo) {
        // Expects the button to open the picker at once, which holds only where no storage
        // permission is asked for first.
        editor.findViewById(R.id.phonegalleryBtn).performClick();
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The editor answers a picked URI by starting the crop screen for result, and that intent
        // is taken next.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the editor receives the exact pixels under the same BytesImage key
        // that CropImageActivity uses.
        photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("BytesImage", bytes.toByteArray()));
    }

    /** Taps a button of the dialog on screen. */
    public static void answerDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling runs the work the click posted before the test checks any result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Colours match within what JPEG and RGB_565 change. */
    public static void assertColor(int expected, int actual) {
        // Alpha is not compared, and each colour channel may differ by up to 24.
        assertEquals(Color.red(expected), Color.red(actual), 24);
        assertEquals(Color.green(expected), Color.green(actual), 24);
        assertEquals(Color.blue(expected), Color.blue(actual), 24);
    }
}
