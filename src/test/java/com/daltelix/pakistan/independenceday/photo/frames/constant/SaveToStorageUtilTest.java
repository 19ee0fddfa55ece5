/*
 * Runs one end-to-end save at the default API level, where SaveToStorageUtil takes the media-store
 * path. MediaStoreStub is registered under the media authority to receive the insert. The editor
 * gets a blue 100x100 photo and the save button is clicked. The single stored row is then read
 * back and decoded to check its size and pixels.
 */
package com.daltelix.pakistan.independenceday.photo.frames.constant;

import static com.daltelix.pakistan.independenceday.photo.frames.TestUtil.addPhoto;
import static com.daltelix.pakistan.independenceday.photo.frames.TestUtil.assertColor;
import static com.daltelix.pakistan.independenceday.photo.frames.TestUtil.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.daltelix.pakistan.independenceday.photo.frames.BackChangerActivity;
import com.daltelix.pakistan.independenceday.photo.frames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import mediastore.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveToStorageUtilTest {

    @Test
    public void saveWritesTheCanvasWithTheFrameOnTopToTheMediaStore() throws Exception {
        // Registered before the editor starts, so every media-store call of this test, both the
        // save and the query, reaches it.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        BackChangerActivity editor = Robolectric.buildActivity(BackChangerActivity.class).setup().get();
        addPhoto(editor, solid(100, 100, Color.BLUE));
        ImageView bgImageView = editor.findViewById(R.id.bgImageView);
        // The frame bitmap is read before saving so its top-border pixel can be compared with the
        // saved picture.
        Bitmap frame = ((BitmapDrawable) bgImageView.getDrawable()).getBitmap();

        editor.findViewById(R.id.saveBtn).performClick();
        assertEquals("Image saved.", ShadowToast.getTextOfLatestToast());

        Bitmap saved;
        try (Cursor cursor = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertTrue(cursor.getString(1).endsWith(".jpg"));
            assertTrue(cursor.getString(1).contains("/DCIM/PakistanFrames/"));
            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
            try (InputStream in = editor.getContentResolver().openInputStream(uri)) {
                saved = BitmapFactory.decodeStream(in);
            }
        }
        View canvasLayout = editor.findViewById(R.id.canvasLayout);
        // The saved picture has the canvas layout's exact size, so the save renders that whole
        // layout rather than the photo or the frame alone.
        assertEquals(canvasLayout.getWidth(), saved.getWidth());
        assertEquals(canvasLayout.getHeight(), saved.getHeight());
        // The frame's top border over the photo, and the photo through the frame's window.
        assertColor(frame.getPixel(frame.getWidth() / 2, 0), saved.getPixel(saved.getWidth() / 2, 2));
        assertColor(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }
}
