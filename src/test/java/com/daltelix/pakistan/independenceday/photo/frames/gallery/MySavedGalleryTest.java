/*
 * A single Robolectric test follows saved pictures from the editor through the saved-pictures
 * gallery to the viewer and back. The stub media store is registered under the "media" authority
 * before the editor saves. The test checks four things in order: the gallery's grid, how the
 * adapter binds cells against the image loader's memory cache, the viewer's share and delete, and
 * the gallery's reload when a result comes back. Each step works on the state the step before it
 * left.
 */
package com.daltelix.pakistan.independenceday.photo.frames.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.daltelix.pakistan.independenceday.photo.frames.BackChangerActivity;
import com.daltelix.pakistan.independenceday.photo.frames.R;
import com.daltelix.pakistan.independenceday.photo.frames.TestUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mediastore.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySavedGalleryTest {

    @Test
    public void savedPicturesAreListedSharedAndDeleted() throws InterruptedException {
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        BackChangerActivity editor = Robolectric.buildActivity(BackChangerActivity.class).setup().get();
        // Two clicks save two pictures, so the gallery is expected to list exactly two.
        editor.findViewById(R.id.saveBtn).performClick();
        editor.findViewById(R.id.saveBtn).performClick();

        MySavedGallery gallery = Robolectric.buildActivity(MySavedGallery.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.saveLogoRecyclerView);
        // Cells and thumbnails come from background loads, so the test polls until both rows are
        // bound and drawn.
        TestUtil.waitFor(() -> grid.getChildCount() == 2
                && ((SaveGalleryViewHolder) grid.findViewHolderForAdapterPosition(0)).imgLesson.getDrawable() != null
                && ((SaveGalleryViewHolder) grid.findViewHolderForAdapterPosition(1)).imgLesson.getDrawable() != null);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // picture is item 0's content URI, passed as a string extra, and it is also the key used
        // for the cache check below.
        Uri picture = Uri.parse(open.getStringExtra("ImgUrl"));
        assertEquals("content", picture.getScheme());

        // A recycled cell drops its old picture at once, and a late load of its old item doesn't cover the new one.
        SaveWorkAdapter adapter = (SaveWorkAdapter) grid.getAdapter();
        SaveGalleryViewHolder cell = (SaveGalleryViewHolder) grid.findViewHolderForAdapterPosition(0);
        // With the memory cache empty, binding item 1 has to load from the store, so the cell
        // stays blank until that load lands.
        ImageLoader.getInstance().clearMemoryCache();
        adapter.onBindViewHolder(cell, 1);
        assertNull(cell.imgLesson.getDrawable());
        TestUtil.waitFor(() -> cell.imgLesson.getDrawable() != null);
        Bitmap second = ((BitmapDrawable) cell.imgLesson.getDrawable()).getBitmap();
        // Binding item 0 starts a load for it, and the rebinding of item 1 that follows must win
        // even if item 0's load finishes later.
        adapter.onBindViewHolder(cell, 0);
        adapter.onBindViewHolder(cell, 1);
        // Waits until item 0's late load has put its bitmap in the memory cache, then lets any
        // posted display run before checking that the cell still shows item 1's bitmap.
        TestUtil.waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(picture.toString(), ImageLoader.getInstance().getMemoryCache()).isEmpty());
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(second, ((BitmapDrawable) cell.imgLesson.getDrawable()).getBitmap());
        ShareImageClass viewer = Robolectric.buildActivity(ShareImageClass.class, open).setup().get();

        viewer.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(picture, share.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.deleteBtn).performClick();
        TestUtil.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(viewer.isFinishing());
        // The viewer finishes without a result; on RESULT_CANCELED the gallery is expected to
        // reload and list the one remaining picture.
        shadowOf(gallery).receiveResult(open, Activity.RESULT_CANCELED, null);
        TestUtil.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);

        // A result that comes back while the gallery is closing reloads nothing and doesn't crash.
        gallery.finish();
        // From here AsyncTasks run inline on the caller, so any reload the late result started
        // would finish before the check; the grid is expected to end with no adapter.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(gallery).receiveResult(open, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(grid.getAdapter());
    }
}
