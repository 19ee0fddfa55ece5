/*
 * Lets the user place a gallery photo over a full-screen frame and save the result as one image.
 * onCreate decodes a randomly picked frame, stretches it to the display size and shows it in both
 * the draggable canvas view and a plain background view. Picked photos go from the system picker
 * through CropImageActivity, and the returned byte array becomes the single overlay on the
 * draggable view. Frames chosen in FramePagerActivity replace the image in both views. Saving
 * brings the background view to the front and shows a loaded interstitial ad first if there is
 * one; the ad callbacks then capture the layout and hand it to SaveToStorageUtil.
 */
package com.daltelix.pakistan.independenceday.photo.frames;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.daltelix.pakistan.independenceday.photo.frames.constant.SaveToStorageUtil;
import com.daltelix.pakistan.independenceday.photo.frames.dragView.DraggableBitmap;
import com.daltelix.pakistan.independenceday.photo.frames.dragView.DraggableImageView;
import com.daltelix.pakistan.independenceday.photo.frames.frames.FramePagerActivity;

import java.util.HashMap;
import java.util.Random;

public class BackChangerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the gallery route below API 33. It is passed to askForPermissions and comes
     * back through onPermissionGranted, which then opens the image picker.
     */
    final int GALLERY_PHOTO_REQUEST_CODE = 112;
    /**
     * Request code for the save route below API 33; onPermissionGranted maps it to the
     * ad-then-save sequence.
     */
    public final int PHOTO_SAVE = 444;
    public static final String TAG = "BackChangerActivity";
    /**
     * These three views are static so showVisible and showInvisible can reach them without an
     * instance. They are set in onCreate and nulled in onDestroy, so those methods only work in
     * between.
     */
    private static ImageView bgImageView;
    private static RelativeLayout canvasLayout;
    private static DraggableImageView canvasImage;
    /**
     * Used only as a flag: the key UserPhoto marks that an overlay already sits at index 0 of
     * canvasImage, so later photos replace it instead of stacking. removeImage resets it.
     */
    private HashMap<String, Integer> replaceMap = new HashMap<>(1);
    /**
     * The frame decoded in onCreate, scaled to screen size. removeImage restores this one, not a
     * frame later picked in FramePagerActivity, because that path never updates this field.
     */
    private Bitmap frameBgBitmap = null;
    /**
     * Non-null only between a successful load and the ad being shown; while it is null, saves run
     * straight away.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set once a photo or frame has been applied; the clear button only opens its dialog when this
     * is true.
     */
    private boolean anyChange = false;
    private int screenWidth, screenHeight;


    /**
     * Frame drawables, indexed by initialValue and by readImages with the index that
     * FramePagerActivity returns.
     */
    private Integer[] framesImg = {
            R.drawable.frame_01, R.drawable.frame_02, R.drawable.frame_03, R.drawable.frame_04, R.drawable.frame_05,
            R.drawable.frame_06, R.drawable.frame_07, R.drawable.frame_08, R.drawable.frame_09, R.drawable.frame_10,
            R.drawable.frame_11, R.drawable.frame_12, R.drawable.frame_13, R.drawable.frame_14, R.drawable.frame_15,
            R.drawable.frame_16, R.drawable.frame_17, R.drawable.frame_18, R.drawable.frame_19, R.drawable.frame_20,
            R.drawable.frame_21, R.drawable.frame_22, R.drawable.frame_23, R.drawable.frame_24, R.drawable.frame_25,
            R.drawable.frame_26
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.back_changer);
        // The display's pixel size is read once here, and every frame bitmap is later stretched to
        // exactly these dimensions whatever its own aspect ratio; for example, a 1080 by 2340
        // display gives 1080 by 2340 frame bitmaps.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // The ad load starts early so one may be ready by the time the user saves; the result
        // arrives asynchronously in the load callback.
        loadAdsMobInterstitialAd();
        canvasImage = findViewById(R.id.canvasImage);
        bgImageView = findViewById(R.id.bgImageView);
        canvasLayout = findViewById(R.id.canvasLayout);
        initialValue();
        // Both views get the same scaled bitmap. If the random decode gave null, frame_05 is
        // decoded instead so the canvas always has a frame.
        if (frameBgBitmap != null) {
            frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth, screenHeight, true);
            canvasImage.setImageBitmap(frameBgBitmap);
            bgImageView.setImageBitmap(frameBgBitmap);
        } else {
            frameBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.frame_05);
            frameBgBitmap = Bitmap.createScaledBitmap(frameBgBitmap, screenWidth, screenHeight, true);
            canvasImage.setImageBitmap(frameBgBitmap);
            bgImageView.setImageBitmap(frameBgBitmap);
        }
        findViewById(R.id.phonegalleryBtn).setOnClickListener(this);
        findViewById(R.id.categoryBtn).setOnClickListener(this);
        findViewById(R.id.clearBtn).setOnClickListener(this);
        findViewById(R.id.saveBtn).setOnClickListener(this);
    }

    /**
     * Requests one interstitial ad. On success it stores the ad and attaches callbacks that make
     * saving happen after the ad: saveImage runs when the ad is dismissed or fails to show. Only
     * onCreate calls this, so once an ad has been shown and the reference cleared, later saves
     * skip the ad.
     */
    private void loadAdsMobInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getResources().getString(R.string.admob_interstitial_full_screen), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                saveImage();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                                saveImage();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        // A failed load leaves the reference null, so the save button goes
                        // straight to saveImage.
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Receives the picker's result. The returned intent, still carrying the picked image's URI, is
     * retargeted to CropImageActivity with setClass and launched; a cancelled pick returns no data
     * and nothing happens.
     */
    ActivityResultLauncher<Intent> galleryLogoResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getData() != null) {
                        result.getData().setClass(BackChangerActivity.this, CropImageActivity.class);
                        cropLogoResultLauncher.launch(result.getData());
                    }
                }
            });

    /**
     * Receives the cropped photo as a byte array in the BytesImage extra and decodes it. The first
     * photo is added as an overlay and recorded in replaceMap, and each later one replaces the
     * overlay at index 0, so at most one user photo sits on the canvas.
     */
    ActivityResultLauncher<Intent> cropLogoResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getData() != null) {
                        try {
                            byte[] byteArray = result.getData().getByteArrayExtra("BytesImage");
                            if (null != byteArray) {
                                Bitmap image = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                if (null != image) {
                                    DraggableBitmap drawableBgBitmap = new DraggableBitmap(image);
                                    if (!replaceMap.containsKey("UserPhoto")) {
                                        replaceMap.put("UserPhoto", 0);
                                        canvasImage.addOverlayBitmap(drawableBgBitmap);
                                    } else {
                                        canvasImage.replaceOverlayBitmap(drawableBgBitmap, 0);
                                    }
                                    anyChange = true;
                                    // Keeps the draggable view above the background view after the
                                    // change.
                                    canvasImage.bringToFront();
                                }
                            }
                        } catch (OutOfMemoryError e) {
                            // A photo too large to decode is only logged, and the canvas stays as
                            // it was.
                            Log.d("AddImage", e.toString());
                        }
                    }
                }
            });

    private Bitmap initialValue() {
        // nextInt(24) yields an index from 0 to 23. The bitmap is decoded at full size here, and
        // onCreate scales it afterwards.
        int random = new Random().nextInt(24);
        frameBgBitmap = BitmapFactory.decodeResource(getResources(), framesImg[random]);
        return frameBgBitmap;
    }


    /**
     * Puts the plain background view in front of the draggable one and redraws the layout.
     */
    public static void showVisible() {
        bgImageView.bringToFront();
        canvasLayout.invalidate();
    }

    /**
     * Puts the draggable view back in front and redraws the layout.
     */
    public static void showInvisible() {
        canvasImage.bringToFront();
        canvasLayout.invalidate();
    }


    /**
     * Handles a frame chosen in FramePagerActivity. The FrameImageIndex extra, 0 when absent,
     * picks from framesImg. readImages returns null for a bad index or a failed decode, and then
     * the current frame stays in place.
     */
    ActivityResultLauncher<Intent> frameBgResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getData() != null) {
                        int positionId = result.getData().getIntExtra("FrameImageIndex", 0);
                        Bitmap tempFrame = readImages(positionId);
                        if (null != tempFrame) {
                            // Both views are cleared before the new bitmap is set, and then share
                            // one screen-sized copy; the overlay photo is kept.
                            canvasImage.setImageBitmap(null);
                            bgImageView.setImageBitmap(null);
                            Bitmap bg = Bitmap.createScaledBitmap(tempFrame, screenWidth, screenHeight, true);
                            canvasImage.setImageBitmap(bg);
                            bgImageView.setImageBitmap(bg);
                            canvasImage.bringToFront();
                            anyChange = true;
                        }
                    }
                }
            });


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.categoryBtn:
                Intent frameIntent = new Intent(BackChangerActivity.this, FramePagerActivity.class);
                frameBgResultLauncher.launch(frameIntent);
                break;
            case R.id.phonegalleryBtn:
                // From API 33 the system photo picker needs no storage permission, so it opens at
                // once. Older versions first go through askForPermissions with the gallery request
                // code.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent photoPickerIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    photoPickerIntent.setType("image/*");
                    galleryLogoResultLauncher.launch(photoPickerIntent);
                } else {
                    askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PHOTO_REQUEST_CODE);
                }

                break;
            case R.id.clearBtn:
                // There is nothing to clear until a photo or frame has been applied.
                if(anyChange) {
                    removeImage();
                } else {
                    Toast.makeText(getApplicationContext(), "First select image", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.saveBtn:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The plain background view is moved above the draggable view before the
                    // layout is captured.
                    bgImageView.bringToFront();
                    canvasLayout.invalidate();
                    // From API 33 no storage permission is requested before saving. The ad is
                    // shown first when one is loaded, and the save then runs on dismissal or when
                    // the ad fails to show.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show(this);
                    } else {
                        saveImage();
                    }
                } else
                    askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PHOTO_SAVE);
                break;
            default:
                break;
        }
    }

    /**
     * Adds up the check results: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum
     * is 0 only when every permission is held. With one of two denied, 0 + -1 = -1 and the system
     * request is made, and the answer arrives in onRequestPermissionsResult. At API 22 and below,
     * permissions are granted at install, so the action runs directly.
     */
    private void askForPermissions(String[] permissions, int permCode){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int grantPermission = 0;
            for (String p:permissions) {
                grantPermission += ContextCompat.checkSelfPermission(getApplicationContext(),p);
            }
            if(grantPermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(BackChangerActivity.this, permissions, permCode);
            }else{
                onPermissionGranted(permCode);
            }
        } else {
            onPermissionGranted(permCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,  @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int permissionsSum = 0;
        for (int res : grantResults) {
            permissionsSum += res;
        }
        if(permissionsSum != PackageManager.PERMISSION_GRANTED || grantResults.length == 0){
            Toast.makeText(this,"Permission Denied.",Toast.LENGTH_LONG).show();
        }else{
            onPermissionGranted(requestCode);
        }
    }

    /**
     * Runs the action a request code stands for, whether the permission was already held or has
     * just been granted; an unknown code does nothing.
     */
    private void onPermissionGranted(int permCode){
        switch (permCode) {
            case GALLERY_PHOTO_REQUEST_CODE:
                try {
                    // This picks from the external-storage image collection through a chooser. A
                    // launch failure is only logged.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryLogoResultLauncher.launch(Intent.createChooser(pickPhoto, "Pick Photo"));
                } catch (Exception e) {
                    Log.d("Exceptiion", e.toString());
                }
                break;
            case PHOTO_SAVE:
                // The same ad-then-save sequence as the API 33 branch of onClick.
                bgImageView.bringToFront();
                canvasLayout.invalidate();
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(this);
                } else {
                    saveImage();
                }
                break;

        }
    }

    /**
     * Decodes a frame at half width and half height (inSampleSize 2, so a quarter of the pixels)
     * with 2-byte RGB_565 pixels to cut memory; callers then scale it up to screen size. Any
     * Throwable, including OutOfMemoryError or an index outside framesImg, is printed and turned
     * into null.
     */
    private Bitmap readImages(int picNum) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = 2;
            return BitmapFactory.decodeResource(getResources(), framesImg[picNum], options);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return null;
    }




    /**
     * Asks for confirmation, then removes every overlay and puts frameBgBitmap back on both views.
     * Emptying replaceMap makes the next picked photo be added as a new overlay rather than
     * replacing one.
     */
    private void removeImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Change!");
        builder.setMessage("Are you sure to want to remove selected image?");
        builder.setPositiveButton("Ok", (arg0, arg1) -> {
            if (frameBgBitmap != null) {
                canvasImage.removeAll();
                bgImageView.setImageBitmap(null);
                canvasImage.setImageBitmap(frameBgBitmap);
                bgImageView.setImageBitmap(frameBgBitmap);
                replaceMap = new HashMap<>(1);
            }
        });
        builder.setNegativeButton("Cancel", (arg0, arg1) -> {
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Captures canvasLayout through its drawing cache and draws the capture onto a new bitmap of
     * the same size filled with white, so transparent areas come out white instead of clear. The
     * finished bitmap is passed to SaveToStorageUtil. This runs after the ad is dismissed or fails
     * to show, or directly when no ad is loaded.
     */
    private void saveImage() {
        canvasLayout.setDrawingCacheEnabled(true);
        canvasLayout.buildDrawingCache();
        Bitmap screenshot = canvasLayout.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), screenshot.getConfig());
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(screenshot, 0, 0, null);

        new SaveToStorageUtil(this, bitmap);
    }

    /**
     * Drops the static view references so they do not hold this activity's views after it is
     * destroyed. This happens only when frameBgBitmap is set, which both branches of onCreate do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(frameBgBitmap != null) {
            framesImg = null;
            canvasImage.removeAll();
            canvasImage = null;
            bgImageView = null;
            canvasLayout= null;
            replaceMap = null;
        }
    }
}
