/*
 * Keeps the crop rectangle in view coordinates. onLayout seeds it from the photo's on-screen
 * bounds, and touch events move or resize it while clamping it to those bounds. getCroppedBitmap
 * maps it back through the inverted image matrix to bitmap pixels. A gesture's handle is chosen
 * once on ACTION_DOWN into corner, and lastX and lastY hold the previous point so each move
 * applies only the step since the last event.
 */
package com.daltelix.pakistan.independenceday.photo.frames.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a photo with a crop rectangle. Dragging inside the rectangle moves it, dragging a corner
 * resizes it; it stays on the photo.
 */
public class CropImageView extends AppCompatImageView {
    private static final float CORNER = 40, MIN_SIZE = 40;
    private final RectF crop = new RectF();
    private final Paint paint = new Paint();
    private float lastX, lastY;
    private int corner = -1; // 0 top left, 1 top right, 2 bottom left, 3 bottom right, 4 inside

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
    }

    /** The photo's bounds in the view. */
    private RectF imageBounds() {
        // Maps the drawable's own bounds through the image matrix, so the scaling and centring
        // done for the view's scale type are included.
        RectF bounds = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The isEmpty check makes later layout passes keep the user's rectangle. For example,
        // photo bounds of 800x600 give insets of 100 and 75, a 600x450 rectangle centred on the
        // photo.
        if (getDrawable() != null && crop.isEmpty()) {
            RectF bounds = imageBounds();
            crop.set(bounds);
            crop.inset(bounds.width() / 8, bounds.height() / 8);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(crop, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                corner = -1;
                // Corner points are listed in index order. When the rectangle is near MIN_SIZE the
                // 40-pixel hit squares overlap, and the first match wins, top left first.
                float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.left, crop.bottom, crop.right, crop.bottom};
                for (int i = 0; i < 4 && corner < 0; i++) {
                    if (Math.abs(x - corners[2 * i]) < CORNER && Math.abs(y - corners[2 * i + 1]) < CORNER) {
                        corner = i;
                    }
                }
                // A touch outside both the corners and the rectangle leaves corner at -1, so the
                // moves of that gesture change nothing.
                if (corner < 0 && crop.contains(x, y)) {
                    corner = 4;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                RectF bounds = imageBounds();
                float dx = x - lastX, dy = y - lastY;
                if (corner == 4) {
                    // The step is clamped so the whole rectangle stays on the photo. For example,
                    // with left 110, photo left 100 and dx -30, the result is max(-10, ...) = -10
                    // and the edge lands on the photo's edge.
                    dx = Math.max(bounds.left - crop.left, Math.min(bounds.right - crop.right, dx));
                    dy = Math.max(bounds.top - crop.top, Math.min(bounds.bottom - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else if (corner >= 0) {
                    // Even indices own the left edge and odd ones the right; indices below 2 own
                    // the top edge. Each edge stays on the photo and at least MIN_SIZE from its
                    // opposite edge. For example, with right 300, left 250 and dx +30, left
                    // becomes min(260, 280) = 260.
                    if (corner % 2 == 0) {
                        crop.left = Math.max(bounds.left, Math.min(crop.right - MIN_SIZE, crop.left + dx));
                    } else {
                        crop.right = Math.min(bounds.right, Math.max(crop.left + MIN_SIZE, crop.right + dx));
                    }
                    if (corner < 2) {
                        crop.top = Math.max(bounds.top, Math.min(crop.bottom - MIN_SIZE, crop.top + dy));
                    } else {
                        crop.bottom = Math.min(bounds.bottom, Math.max(crop.top + MIN_SIZE, crop.bottom + dy));
                    }
                }
                invalidate();
                break;
        }
        // These are updated on every event, ACTION_DOWN included, so the first move's step is
        // measured from the touch-down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** The photo's pixels under the crop rectangle. */
    public Bitmap getCroppedBitmap() {
        Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        Matrix toBitmap = new Matrix();
        // The inverse maps view points to drawable-bounds points, and the scale then turns those
        // into bitmap pixels. For example, a 2000-pixel-wide bitmap whose drawable bounds are 1000
        // wide gets an x scale of 2.
        getImageMatrix().invert(toBitmap);
        toBitmap.postScale((float) bitmap.getWidth() / getDrawable().getBounds().width(),
                (float) bitmap.getHeight() / getDrawable().getBounds().height());
        RectF area = new RectF(crop);
        toBitmap.mapRect(area);
        // Rounding can step a pixel past the bitmap, so each edge is clamped before createBitmap,
        // which needs the area to lie inside the source.
        int left = Math.max(0, Math.round(area.left)), top = Math.max(0, Math.round(area.top));
        int right = Math.min(bitmap.getWidth(), Math.round(area.right)), bottom = Math.min(bitmap.getHeight(), Math.round(area.bottom));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }
}
