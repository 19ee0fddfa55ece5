/*
 * Robolectric tests that drive the photo editor activity through its buttons, touches and activity
 * results, with native graphics so that bitmaps hold real pixels. Each test starts from a fresh
 * editor built in startEditor, whose canvas layout, overlay view and frame view are looked up once
 * and shared by the test methods. The system never launches the activities the editor starts. A
 * test reads the next started intent from the shadow, builds that activity itself from the intent,
 * then feeds its result code and intent back to the editor with receiveResult. chooseFrame follows
 * that path for the frame chooser, while touch, drag and values build the events and read the
 * matrices the tests check.
 */
package com.daltelix.pakistan.independenceday.photo.frames.dragView;

import static com.daltelix.pakistan.independenceday.photo.frames.TestUtil.addPhoto;
import static com.daltelix.pakistan.independenceday.photo.frames.TestUtil.assertColor;
import static com.daltelix.pakistan.independenceday.photo.frames.TestUtil.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltelix.pakistan.independenceday.photo.frames.BackChangerActivity;
import com.daltelix.pakistan.independenceday.photo.frames.CropImageActivity;
import com.daltelix.pakistan.independenceday.photo.frames.R;
import com.daltelix.pakistan.independenceday.photo.frames.TestUtil;
import com.daltelix.pakistan.independenceday.photo.frames.cropimage.CropImageView;
import com.daltelix.pakistan.independenceday.photo.frames.frames.FramePagerActivity;
import com.daltelix.pakistan.independenceday.photo.frames.gallery.SaveGalleryViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The editor's jobs: add and crop a photo, move and zoom it, clear it, choose a frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private BackChangerActivity editor;
    private ViewGroup canvasLayout;
    private DraggableImageView canvasImage;
    private ImageView bgImageView;

    @Before
    public void startEditor() {
        // setup() takes the activity through create, start, resume and visible, so the views
        // looked up below exist, and every test gets a new activity from here.
        editor = Robolectric.buildActivity(BackChangerActivity.class).setup().get();
        canvasLayout = editor.findViewById(R.id.canvasLayout);
        canvasImage = editor.findViewById(R.id.canvasImage);
        bgImageView = editor.findViewById(R.id.bgImageView);
    }

    @Test
    public void galleryPhotoIsCroppedOntoTheCanvas() throws IOException {
        // The photo: red on its left half, blue on its right half.
        Bitmap photo = solid(400, 300, Color.BLUE);
        // Red covers x 0 to 199 of the 400-pixel width, so any crop column taken from below photo
        // x 200 is red and any from 200 on is blue.
        new Canvas(photo).drawRect(0, 0, 200, 300, paint(Color.RED));
        // The photo is written to a real PNG file because the picker result below hands the editor
        // a file: URI, not a bitmap.
        File file = new File(editor.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.phonegalleryBtn).performClick();
        // The editor starts the picker for a result; the test only reads that intent, and no
        // picker runs.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        // Answering as the picker would, with the file's URI as data, makes the editor start the
        // crop activity next.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent cropIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());

        // The crop activity is built from the editor's own intent, so it receives whatever that
        // intent carries.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.cropImageView);
        // The image matrix maps photo pixels to view coordinates as view x = MTRANS_X + pixel x *
        // MSCALE_X. The y conversions below also use MSCALE_X, so the test relies on the crop view
        // scaling both axes equally.
        float[] m = values(cropView.getImageMatrix());
        float s = m[Matrix.MSCALE_X], left = m[Matrix.MTRANS_X], top = m[Matrix.MTRANS_Y];
        // The rectangle starts at photo pixels 50,37.5 - 350,262.5. Its bottom right corner goes
        // 50 pixels left, then the whole rectangle 100 pixels left, where the photo's edge stops it.
        drag(cropView, left + 350 * s, top + 262.5f * s, -50 * s, 0);
        // Photo pixel 150,150 lies inside the rectangle 50,37.5 - 300,262.5 and away from its
        // corners, so this drag moves the rectangle whole; sent 100 to the left, its left edge
        // stops at 0.
        drag(cropView, left + 150 * s, top + 150 * s, -100 * s, 0);
        crop.findViewById(R.id.cropDoneBtn).performClick();
        // Done both finishes the crop activity and sets its result, which the test then passes to
        // the editor by hand.
        assertTrue(crop.isFinishing());
        Intent result = shadowOf(crop).getResultIntent();
        shadowOf(editor).receiveResult(cropIntent, shadowOf(crop).getResultCode(), result);

        // Traced through: the final rectangle is 0,37.5 - 250,262.5 in photo pixels, which is 250
        // by 225, and the overlay has exactly that size, so the crop keeps full photo resolution.
        // Column 5 falls in the red half and column 245 in the blue half.
        Bitmap overlay = canvasImage.overlays.get(0).bitmap;
        assertEquals(250, overlay.getWidth());
        assertEquals(225, overlay.getHeight());
        assertColor(Color.RED, overlay.getPixel(5, 110));
        assertColor(Color.BLUE, overlay.getPixel(245, 110));
    }

    @Test
    public void unreadablePhotoReturnsNoData() {
        // A path that doesn't exist: the activity must give up during setup, finishing with no
        // result intent and showing a toast.
        Intent intent = new Intent(editor, CropImageActivity.class).setData(Uri.fromFile(new File("/no/such.png")));
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        assertTrue(crop.isFinishing());
        assertNull(shadowOf(crop).getResultIntent());
        assertEquals("Could not read the image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchesDragAndPinchThePhoto() {
        addPhoto(editor, solid(100, 100, Color.BLUE));
        // The same Matrix object is read again after the gestures, so the test relies on the
        // overlay's matrix being changed in place.
        Matrix matrix = canvasImage.overlays.get(0).matrix;
        float[] start = values(matrix);

        // A finger down on the layout brings canvasImage to child index 1, in front of the frame;
        // lifting the finger puts bgImageView back at that index.
        canvasLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        assertSame(canvasImage, canvasLayout.getChildAt(1));
        canvasLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 80));
        canvasLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 80));
        assertSame(bgImageView, canvasLayout.getChildAt(1));
        // Moving from 100,100 to 130,80 is dx +30 and dy -20, and the translation is expected to
        // follow one to one.
        float[] moved = values(matrix);
        assertEquals(start[Matrix.MTRANS_X] + 30, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(start[Matrix.MTRANS_Y] - 20, moved[Matrix.MTRANS_Y], 0.01);

        // Now bgImageView is in front: the touches go through it to the canvas.
        canvasLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // Pointer index 1 is packed into the action's upper bits, and the two fingers start 50
        // pixels apart.
        canvasLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 150, 100));
        // The fingers spread to 100 pixels apart, twice the start distance, so the scale is
        // expected to double.
        canvasLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 75, 100, 175, 100));
        canvasLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 75, 100, 175, 100));
        canvasLayout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 75, 100));
        assertEquals(2 * start[Matrix.MSCALE_X], values(matrix)[Matrix.MSCALE_X], 0.01);
    }

    @Test
    public void clearAsksBeforeRemovingThePhoto() {
        // Kept so that the test can check clearing restores this very bitmap object, not just one
        // that looks the same.
        Bitmap startFrame = ((BitmapDrawable) bgImageView.getDrawable()).getBitmap();
        editor.findViewById(R.id.clearBtn).performClick();
        // With no photo added, clear only shows this toast, and no dialog is answered here.
        assertEquals("First select image", ShadowToast.getTextOfLatestToast());

        addPhoto(editor, solid(100, 100, Color.BLUE));
        editor.findViewById(R.id.clearBtn).performClick();
        // The negative button keeps the photo, so one overlay remains.
        TestUtil.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, canvasImage.overlays.size());

        // A different frame is chosen first, so the checks below prove that clearing also brings
        // back the starting frame.
        chooseFrame(3);
        editor.findViewById(R.id.clearBtn).performClick();
        TestUtil.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(canvasImage.overlays.isEmpty());
        assertSame(startFrame, ((BitmapDrawable) canvasImage.getDrawable()).getBitmap());
        assertSame(startFrame, ((BitmapDrawable) bgImageView.getDrawable()).getBitmap());
    }

    @Test
    public void chosenFrameIsShown() {
        // Adapter position 3 is expected to be frame_04, and the resource is decoded here as the
        // reference.
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_04);
        Bitmap cell = chooseFrame(3);
        assertColor(frame.getPixel(0, 0), cell.getPixel(0, 0));
        Bitmap shown = ((BitmapDrawable) bgImageView.getDrawable()).getBitmap();
        assertSame(shown, ((BitmapDrawable) canvasImage.getDrawable()).getBitmap());
        // The shown frame is scaled to the screen's width in pixels.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels, shown.getWidth());
        assertColor(frame.getPixel(0, 0), shown.getPixel(0, 0));
        // This checks the reference itself: frame_04 is fully transparent at 90,160.
        assertEquals(0, Color.alpha(frame.getPixel(90, 160)));
    }

    /** Taps the frame at that position in the chooser and hands the result back; returns its cell's image. */
    private Bitmap chooseFrame(int position) {
        editor.findViewById(R.id.categoryBtn).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        FramePagerActivity chooser = Robolectric.buildActivity(FramePagerActivity.class, intent).setup().get();
        RecyclerView grid = chooser.findViewById(R.id.frameRecyclerView);
        // The chooser lists 26 frames. The position must be one the grid has already laid out;
        // otherwise findViewHolderForAdapterPosition gives null and the holder can't be used.
        assertEquals(26, grid.getAdapter().getItemCount());
        SaveGalleryViewHolder holder = (SaveGalleryViewHolder) grid.findViewHolderForAdapterPosition(position);
        // Thumbnails load asynchronously, so the click waits until this cell has one, and the
        // bitmap returned below is never missing.
        TestUtil.waitFor(() -> holder.imgLesson.getDrawable() != null);
        holder.itemView.performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result code and intent are passed to the editor exactly as the chooser set
        // them.
        shadowOf(editor).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return ((BitmapDrawable) holder.imgLesson.getDrawable()).getBitmap();
    }

    /**
     * Sends a down, one move carrying the whole offset, then an up, all with a single pointer, in
     * the view's own coordinates.
     */
    private static void drag(android.view.View view, float x, float y, float dx, float dy) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + dx, y + dy));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + dx, y + dy));
    }

    /** A touch event with one pointer for each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Pointer i takes xy[2i] and xy[2i+1] and gets id i; an array of odd length loses its last
        // value to the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0 and both
        // precisions are 1; only the action and the pointers vary.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Entries are read with Matrix's index constants, such as MSCALE_X and MTRANS_X.
     */
    private static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }
}
