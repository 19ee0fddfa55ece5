/*
 * Runs Robolectric tests at API 28 of the storage-permission path and the plain-file path. The
 * gallery and save buttons must ask for storage, and a denial must only show a toast. A granted
 * save must write a .jpg into DCIM/PakistanFrames. The last test follows that file through
 * MySavedGallery and through ShareImageClass's share and delete. Each test gets a fresh editor
 * from startEditor.
 */
package com.daltelix.pakistan.independenceday.photo.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.daltelix.pakistan.independenceday.photo.frames.gallery.MySavedGallery;
import com.daltelix.pakistan.independenceday.photo.frames.gallery.ShareImageClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Before API 33 the editor asks for storage; before API 29 pictures are plain files in DCIM. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 28)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LegacyStorageTest {
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private BackChangerActivity editor;
    private File folder;

    @Before
    public void startEditor() {
        // As on a device, the public folders lie in external storage, where FileProvider looks.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        editor = Robolectric.buildActivity(BackChangerActivity.class).setup().get();
        // Resolved after the redirect above, so it names the same folder that SaveToStorageUtil
        // writes to on this API level.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "PakistanFrames");
    }

    @Test
    public void galleryAsksForStorageFirst() {
        editor.findViewById(R.id.phonegalleryBtn).performClick();
        assertEquals(112, shadowOf(editor).getLastRequestedPermission().requestCode);
        // The test calls onRequestPermissionsResult itself to play the user's answer: first a
        // denial, then a grant on the same editor.
        editor.onRequestPermissionsResult(112, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());

        editor.onRequestPermissionsResult(112, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    @Test
    public void refusedStorageSavesNothing() {
        editor.findViewById(R.id.saveBtn).performClick();
        editor.onRequestPermissionsResult(444, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        // The save is clicked and then denied, so the folder must never have been created.
        assertFalse(folder.exists());
    }

    @Test
    public void savedFileIsListedSharedAndDeleted() {
        // No permissions have been granted yet in this test, so this first gallery is the refused
        // case.
        MySavedGallery denied = Robolectric.buildActivity(MySavedGallery.class).setup().get();
        assertEquals("First Enable Storage Permission.", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) denied.findViewById(R.id.saveLogoRecyclerView)).getAdapter());

        // Granting on the shadow application makes later permission checks pass, so the save click
        // writes at once.
        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.saveBtn).performClick();
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        MySavedGallery gallery = Robolectric.buildActivity(MySavedGallery.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.saveLogoRecyclerView);
        // The grid fills in the background, so the test idles the main looper until one cell
        // appears.
        TestUtil.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(saved[0]).toString(), open.getStringExtra("ImgUrl"));

        ShareImageClass viewer = Robolectric.buildActivity(ShareImageClass.class, open).setup().get();
        viewer.findViewById(R.id.shareBtn).performClick();
        // The started activity is the chooser, and the ACTION_SEND it wraps carries the stream
        // URI.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file URI must have been turned into a content URI under the app's own FileProvider
        // authority.
        assertEquals("content", shared.getScheme());
        assertEquals(editor.getPackageName() + ".fileprovider", shared.getAuthority());

        viewer.findViewById(R.id.deleteBtn).performClick();
        // Taps OK in the confirmation dialog; the file missing from disk afterwards shows that the
        // file-URI delete path ran.
        TestUtil.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(saved[0].exists());
    }
}
