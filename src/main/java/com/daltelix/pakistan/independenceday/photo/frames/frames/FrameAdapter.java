package com.daltelix.pakistan.independenceday.photo.frames.frames;

import android.content.Context;

import com.daltelix.pakistan.independenceday.photo.frames.gallery.ImageClickListener;
import com.daltelix.pakistan.independenceday.photo.frames.gallery.SaveWorkAdapter;

import java.util.ArrayList;

/**
 * The frames frame_01 to frame_26 as grid cells, in the order of BackChangerActivity's framesImg.
 */
public class FrameAdapter extends SaveWorkAdapter {
    private static final int FRAME_COUNT = 26;

    public FrameAdapter(Context context, int screenWidth, int screenHeight, ImageClickListener imageClickListener) {
        super(frameUris(context), screenWidth, screenHeight, imageClickListener);
    }

    private static ArrayList<String> frameUris(Context context) {
        ArrayList<String> uris = new ArrayList<>();
        for (int i = 1; i <= FRAME_COUNT; i++) {
            // The %02d format gives two-digit names such as frame_07. A name with no matching
            // resource gets id 0.
            uris.add("drawable://" + context.getResources().getIdentifier(String.format("frame_%02d", i), "drawable", context.getPackageName()));
        }
        return uris;
    }
}
