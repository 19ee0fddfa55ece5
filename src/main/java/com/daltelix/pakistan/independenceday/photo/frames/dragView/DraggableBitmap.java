/*
 * Pairs a bitmap with its placement matrix. Both fields are package-private so DraggableImageView
 * can set the matrix and draw with it.
 */
package com.daltelix.pakistan.independenceday.photo.frames.dragView;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One photo laid on the canvas. The matrix places it in the view's coordinates.
 */
public class DraggableBitmap {
    final Bitmap bitmap;
    final Matrix matrix = new Matrix();

    public DraggableBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
