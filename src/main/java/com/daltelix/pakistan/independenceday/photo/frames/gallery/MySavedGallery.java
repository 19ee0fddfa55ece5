/*
 * Finds the images saved under a "PakistanFrames" folder and shows them in a three-column grid.
 * MyGalleryAsy fills arrayList on a background thread, then onPostExecute wraps that list in a
 * SaveWorkAdapter on the main thread. Tapping an entry opens ShareImageClass with the image
 * string. When that screen returns, the list is emptied and the whole load runs again. Below
 * Android 13 the load runs only if READ_EXTERNAL_STORAGE is already granted.
 */
package com.daltelix.pakistan.independenceday.photo.frames.gallery;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltelix.pakistan.independenceday.photo.frames.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MySavedGallery extends AppCompatActivity
{
    private RecyclerView saveLogoRecyclerView;
    private int                   screenWidth;
    private int                   screenHeight;
    private MyGalleryAsy myGalleryAsy;
    private ImageView     imgNoMedia;

    /**
     * Registered as a field initializer because launchers must be registered before the activity
     * starts. The callback ignores the result code, so every return from ShareImageClass triggers
     * a full reload.
     */
    ActivityResultLauncher<Intent> logoResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
            {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    arrayList.clear();
                    arrayList = new ArrayList<String>();
                    // With the adapter detached the grid stays empty until onPostExecute attaches
                    // a new adapter over the refilled list.
                    saveLogoRecyclerView.setAdapter(null);
                    myGalleryAsy = new MyGalleryAsy(MySavedGallery.this);
                    myGalleryAsy.execute();
                }
            });

    final ImageClickListener imageClickListener = new ImageClickListener()
    {
        @Override
        public void clickOnImage(int position)
        {
            // equalsIgnoreCase compares the whole string, so only an entry exactly equal to
            // "empty.png" is skipped. Any other entry is sent as the "ImgUrl" extra.
            if (!arrayList.get(position).equalsIgnoreCase("empty.png"))
            {
                Intent intent = new Intent(MySavedGallery.this, ShareImageClass.class);
                intent.putExtra("ImgUrl", arrayList.get(position));
                logoResultLauncher.launch(intent);
            }
        }
    };

    private ArrayList<String> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mywork_category);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Same sizing as the frame picker: a third of the width less 30 px by a quarter of the
        // height.
        screenWidth = displayMetrics.widthPixels / 3 - 30;
        screenHeight = displayMetrics.heightPixels / 4;

        saveLogoRecyclerView = findViewById(R.id.saveLogoRecyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        saveLogoRecyclerView.setLayoutManager(gridLayoutManager);
        imgNoMedia = findViewById(R.id.imgNoMedia);
        // Hidden until a finished load turns up no images.
        imgNoMedia.setVisibility(View.GONE);
        // From Android 13 the load starts without a permission check. Below that, a missing
        // READ_EXTERNAL_STORAGE only shows a toast and loads nothing, and the placeholder stays
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            myGalleryAsy = new MyGalleryAsy(this);
            myGalleryAsy.execute();
        }
        else
        {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(getApplicationContext(), "First Enable Storage Permission.", Toast.LENGTH_LONG).show();
            }
            else
            {
                myGalleryAsy = new MyGalleryAsy(this);
                myGalleryAsy.execute();
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a screen that has gone away can be
     * collected while the task runs. Each step fetches it again and stops if it is gone or
     * finishing.
     */
    static class MyGalleryAsy extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog dialog;
        private final WeakReference<MySavedGallery> workWeakReference;

        MyGalleryAsy(MySavedGallery context)
        {
            workWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute()
        {
            MySavedGallery workAct = workWeakReference.get();
            if (workAct == null)
            {
                return;
            }
            if (workAct.isFinishing())
            {
                return;
            }
            // An indeterminate dialog. When onPreExecute returns early, dialog stays null, and
            // onPostExecute checks for that.
            dialog = ProgressDialog.show(workAct, "", "Loading ...", true);
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            MySavedGallery workAct = workWeakReference.get();
            if (workAct == null)
            {
                return null;
            }
            if (workAct.isFinishing())
            {
                return null;
            }
            // Runs on the worker thread and appends to the activity's arrayList.
            workAct.getSDCardImages();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            MySavedGallery workAct = workWeakReference.get();
            // No dialog was shown for a finishing screen, and a destroyed one has taken its dialog down.
            if (dialog != null && workAct != null && !workAct.isDestroyed())
            {
                dialog.dismiss();
            }
            if (workAct == null)
            {
                return;
            }
            if (workAct.isFinishing())
            {
                return;
            }

            // The adapter receives the activity's own list, not a copy, so later changes to
            // arrayList show through its getItemCount.
            SaveWorkAdapter saveWorkAdapter = new SaveWorkAdapter(workAct.arrayList, workAct.screenWidth, workAct.screenHeight, workAct.imageClickListener);
            workAct.saveLogoRecyclerView.setAdapter(saveWorkAdapter);
            // When no image was found, a toast appears and the placeholder image is shown.
            if (workAct.arrayList.size() <= 0)
            {
                Toast.makeText(workAct, "Empty List.", Toast.LENGTH_LONG).show();
                workAct.imgNoMedia.setVisibility(View.VISIBLE);
            }
        }
    }


    private void getSDCardImages()
    {
        // From Android Q the images come from MediaStore. Below Q the DCIM/PakistanFrames folder
        // is listed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            getImagesFromDevice();
        }
        else
        {
            String ExternalStorageDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            String targetPath = ExternalStorageDirectoryPath + File.separator + "PakistanFrames";
            File targetDirector = new File(targetPath);
            if (targetDirector.exists() && targetDirector.isDirectory())
            {
                String STORED_IMAGE_PATH = Uri.fromFile(targetDirector) + "/";
                String[] fileNames = targetDirector.list();
                if (fileNames != null)
                {
                    for (String fileName : fileNames)
                    {
                        arrayList.add(STORED_IMAGE_PATH + fileName);
                    }
                }
            }
        }

    }


    private void getImagesFromDevice()
    {

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID};
        // Matches any image whose stored path contains "PakistanFrames" anywhere. A null sort
        // order leaves the order to the provider.
        Cursor cursor = getContentResolver().query(uri, projection, MediaStore.Images.ImageColumns.DATA + " like ? ", new String[]{"%PakistanFrames%"}, null);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                int idColumnId = cursor.getInt(1);
                Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idColumnId);
                Log.e("Path :", "" + imageUri);
                arrayList.add(imageUri.toString());
            }
            // Closed only after every row has been read, since the cursor is not reused.
            cursor.close();
        }


    }
}
