/*
 * Builds the Universal Image Loader display options that image screens share. Callers choose
 * memory caching, and ShareImageClass turns it off for its single picture.
 */
package com.daltelix.pakistan.independenceday.photo.frames.cropimage;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BitmapScaler {
    /**
     * Options for thumbnails and previews: decoded down to the target size, 2 bytes a pixel.
     */
    public static DisplayImageOptions getDisplayImageOptions(boolean cacheInMemory) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
