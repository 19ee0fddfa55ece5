/*
 * Shows a three-column grid of frames built by FrameAdapter and hands the tapped frame back to the
 * screen that started it. The chosen grid position is returned in the result extra
 * "FrameImageIndex" with RESULT_OK, and the activity then finishes. A banner ad is created in
 * code, placed in frameAdLayout, and follows the activity's pause, resume and destroy calls.
 */
package com.daltelix.pakistan.independenceday.photo.frames.frames;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.daltelix.pakistan.independenceday.photo.frames.R;
import com.daltelix.pakistan.independenceday.photo.frames.gallery.ImageClickListener;

public class FramePagerActivity extends AppCompatActivity {

    /**
     * The caller reads the position from "FrameImageIndex". Leaving by Back never calls setResult,
     * so the caller then gets the platform default of RESULT_CANCELED.
     */
    final ImageClickListener imageClickListener = position -> {
        Intent intent = new Intent();
        intent.putExtra("FrameImageIndex",position);
        setResult(RESULT_OK,intent);
        finish();
    };
    private AdView adMobView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_pager);
        // Must run after setContentView, because it looks up frameAdLayout in the inflated layout.
        adsMobBannersAD();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Each cell is a third of the screen width less 30 px and a quarter of its height: 1080 ×
        // 2400 gives 330 × 600.
        int screenWidth = displayMetrics.widthPixels / 3 - 30;
        int screenHeight = displayMetrics.heightPixels / 4;

        RecyclerView frameRecyclerView = findViewById(R.id.frameRecyclerView);
        frameRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        frameRecyclerView.setAdapter(new FrameAdapter(this, screenWidth, screenHeight, imageClickListener));
    }

    private void adsMobBannersAD() {
        // The ad view is built in code and added to the container, so the layout only needs an
        // empty LinearLayout with id frameAdLayout.
        adMobView = new AdView(this);
        adMobView.setAdSize(AdSize.BANNER);
        adMobView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
        LinearLayout adsMobBannerLayout = findViewById(R.id.frameAdLayout);
        adsMobBannerLayout.addView(adMobView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobView.loadAd(adRequest);
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed after it resumes, so it only
        // runs while the screen is in front.
        if (adMobView != null) {
            adMobView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adMobView != null) {
            adMobView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adMobView != null) {
            adMobView.destroy();
        }
        super.onDestroy();
    }
}
