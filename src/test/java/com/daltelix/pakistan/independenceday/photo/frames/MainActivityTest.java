/*
 * Starts MainActivity with the package's launch intent, then follows each button in turn. The
 * editor must come up with a bitmap in canvasImage. In a fresh environment with no saved pictures,
 * the gallery must show the empty toast and the no-media image.
 */
package com.daltelix.pakistan.independenceday.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.daltelix.pakistan.independenceday.photo.frames.gallery.MySavedGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts the app from its launcher, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensEditorAndSavedWork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)).setup().get();

        main.findViewById(R.id.editorBtn).performClick();
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(BackChangerActivity.class.getName(), editorIntent.getComponent().getClassName());
        // getNextStartedActivity only records the intent, so the target is built from it here to
        // inspect its screen.
        BackChangerActivity editor = Robolectric.buildActivity(BackChangerActivity.class, editorIntent).setup().get();
        ImageView canvasImage = editor.findViewById(R.id.canvasImage);
        assertNotNull(((BitmapDrawable) canvasImage.getDrawable()).getBitmap());

        main.findViewById(R.id.myWorkBtn).performClick();
        Intent galleryIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(MySavedGallery.class.getName(), galleryIntent.getComponent().getClassName());
        MySavedGallery gallery = Robolectric.buildActivity(MySavedGallery.class, galleryIntent).setup().get();
        // The gallery loads in the background, so the test waits for the toast rather than
        // checking it at once.
        TestUtil.waitFor(() -> "Empty List.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.imgNoMedia).getVisibility());
    }
}
