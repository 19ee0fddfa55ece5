/*
 * Parses the ImgUrl extra once into imageUri, which both the share and the delete paths use. The
 * same string goes to the image loader to show the picture. Delete passes through a confirmation
 * dialog, and only its OK button runs deleteImage.
 */
package com.daltelix.pakistan.independenceday.photo.frames.gallery;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.daltelix.pakistan.independenceday.photo.frames.R;
import com.daltelix.pakistan.independenceday.photo.frames.cropimage.BitmapScaler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Shows one saved picture ("ImgUrl": a content:// or file:// URI) and lets the user share or
 * delete it.
 */
public class ShareImageClass extends AppCompatActivity {
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image);
        String imageUrl = getIntent().getStringExtra("ImgUrl");
        imageUri = Uri.parse(imageUrl);
        ImageLoader.getInstance().displayImage(imageUrl, (ImageView) findViewById(R.id.shareImageView), BitmapScaler.getDisplayImageOptions(false));
        findViewById(R.id.shareBtn).setOnClickListener(view -> shareImage());
        findViewById(R.id.deleteBtn).setOnClickListener(view -> new AlertDialog.Builder(this)
                .setTitle("Delete Image!")
                .setMessage("Are you sure to want to delete this image?")
                .setPositiveButton("Ok", (dialog, which) -> deleteImage())
                .setNegativeButton("Cancel", null)
                .show());
    }

    private void shareImage() {
        // Other apps can't open a file:// URI from Android 7 on: a file goes through FileProvider.
        Uri shareUri = ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())
                ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageUri.getPath()))
                : imageUri;
        // The read-grant flag lets the app chosen in the chooser read shareUri, which EXTRA_STREAM
        // carries.
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, shareUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    private void deleteImage() {
        // A file URI is removed straight from disk, while a content URI is deleted through its
        // provider. Either way the screen then closes.
        if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme())) {
            new File(imageUri.getPath()).delete();
        } else {
            getContentResolver().delete(imageUri, null, null);
        }
        finish();
    }
}
