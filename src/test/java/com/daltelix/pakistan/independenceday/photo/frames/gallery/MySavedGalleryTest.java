package com.daltelix.pakistan.independenceday.photo.frames.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.daltelix.pakistan.independenceday.photo.frames.BackChangerActivity;
import com.daltelix.pakistan.independenceday.photo.frames.R;
import com.daltelix.pakistan.independenceday.photo.frames.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mediastore.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MySavedGalleryTest {

    @Test
    public void savedPicturesAreListedSharedAndDeleted() {
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        BackChangerActivity editor = Robolectric.buildActivity(BackChangerActivity.class).setup().get();
        editor.findViewById(R.id.saveBtn).performClick();
        editor.findViewById(R.id.saveBtn).performClick();

        MySavedGallery gallery = Robolectric.buildActivity(MySavedGallery.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.saveLogoRecyclerView);
        TestUtil.waitFor(() -> grid.getChildCount() == 2
                && ((SaveGalleryViewHolder) grid.findViewHolderForAdapterPosition(0)).imgLesson.getDrawable() != null
                && ((SaveGalleryViewHolder) grid.findViewHolderForAdapterPosition(1)).imgLesson.getDrawable() != null);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse(open.getStringExtra("ImgUrl"));
        assertEquals("content", picture.getScheme());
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
        shadowOf(gallery).receiveResult(open, Activity.RESULT_CANCELED, null);
        TestUtil.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
    }
}
