/*
 * Does all its work in the constructor. It names the picture with a random UUID so each save gets
 * a new file name, then writes it at full JPEG quality by the path the API level calls for. It
 * ends with a toast telling success or failure, where failure is a false compress result or any
 * exception.
 */
package com.daltelix.pakistan.independenceday.photo.frames.constant;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Saves a picture as JPEG in DCIM/PakistanFrames, where MySavedGallery looks for it: through the
 * media store from API 29, as a file handed to the media scanner before.
 */
public class SaveToStorageUtil {
    private static final String FOLDER = "PakistanFrames";

    public SaveToStorageUtil(Context context, Bitmap bitmap) {
        String name = "Frame_" + UUID.randomUUID() + ".jpg";
        boolean saved;
        try {
            // From API 29 the media store places the new row under RELATIVE_PATH itself, so no
            // folder is created here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + FOLDER);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } else {
                File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), FOLDER);
                // The mkdirs result is not checked. If the folder can't be made, opening the
                // FileOutputStream throws, and the catch below reports the failure.
                folder.mkdirs();
                File file = new File(folder, name);
                try (OutputStream out = new FileOutputStream(file)) {
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // Runs after try-with-resources has closed the stream, so the scanner indexes the
                // complete file and media-store readers can list it.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            }
        } catch (Exception e) {
            // Any exception from insert, open or write, not only IOException, counts as a failed
            // save.
            saved = false;
        }
        Toast.makeText(context, saved ? "Image saved." : "Saving the image failed.", Toast.LENGTH_LONG).show();
    }
}
