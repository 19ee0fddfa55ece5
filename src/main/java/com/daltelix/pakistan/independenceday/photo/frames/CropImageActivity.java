/*
 * Reads the picked photo from the intent's data URI, sampled down toward the screen size, and
 * shows it in CropImageView. A missing or unreadable URI shows a toast and closes the screen
 * without setting a result. The Done button takes the view's cropped bitmap and JPEG-encodes it at
 * falling quality until it fits MAX_BYTES. It then returns the bytes to the caller and finishes.
 */
package com.daltelix.pakistan.independenceday.photo.frames;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.daltelix.pakistan.independenceday.photo.frames.cropimage.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the photo of the intent's data URI. Done returns the crop as JPEG bytes under
 * "BytesImage".
 */
public class CropImageActivity extends AppCompatActivity {
    /** Kept well under the 1 MB that an intent carries. */
    private static final int MAX_BYTES = 500 * 1024;
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        Bitmap photo = readPhoto(getIntent().getData());
        if (photo == null) {
            Toast.makeText(this, "Could not read the image.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        cropImageView = findViewById(R.id.cropImageView);
        cropImageView.setImageBitmap(photo);
        findViewById(R.id.cropDoneBtn).setOnClickListener(view -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Bitmap crop = cropImageView.getCroppedBitmap();
            // Quality steps through 90, 70, 50, 30 and 10. After the pass at 10 the counter is -10
            // and the loop stops, so at most five encodes run, and the last one is returned even
            // if it is still over MAX_BYTES.
            int quality = 90;
            do {
                // Emptying the buffer makes each pass hold only its own encoding.
                bytes.reset();
                crop.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                quality -= 20;
            } while (bytes.size() > MAX_BYTES && quality > 0);
            setResult(RESULT_OK, new Intent().putExtra("BytesImage", bytes.toByteArray()));
            finish();
        });
    }

    /** Decodes the photo sampled down to about the screen's size, or null when it can't be read. */
    private Bitmap readPhoto(Uri uri) {
        if (uri == null) {
            return null;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The bounds pass fills only outWidth and outHeight and allocates no pixels. A stream
            // that is not an image leaves them at -1, so the loop below never runs and the second
            // decode returns null.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more still leaves both sides at least the
            // screen's. For example, 4320x7680 on a 1080x1920 screen goes 1, 2, 4 and stops,
            // decoding 1080x1920; a photo smaller than the screen keeps 1.
            while (options.outWidth / (options.inSampleSize * 2) >= displayMetrics.widthPixels
                    && options.outHeight / (options.inSampleSize * 2) >= displayMetrics.heightPixels) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The stream is opened again because the bounds pass has already consumed the first
            // one.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
