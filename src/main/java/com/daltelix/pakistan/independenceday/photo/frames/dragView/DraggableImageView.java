/*
 * Draws overlays in list order after the frame image, so the last one added is on top and is the
 * only one touches move or scale. Adding or replacing an overlay resets its matrix through
 * placeInMiddle, and later touch steps are posted onto that matrix. Touch-down and release call
 * BackChangerActivity.showInvisible and showVisible around each gesture.
 */
package com.daltelix.pakistan.independenceday.photo.frames.dragView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.daltelix.pakistan.independenceday.photo.frames.BackChangerActivity;

import java.util.ArrayList;

/**
 * Shows the frame as its own image and draws the overlay photos over it. One finger drags the top
 * photo, two fingers pinch to scale it.
 */
public class DraggableImageView extends AppCompatImageView {
    final ArrayList<DraggableBitmap> overlays = new ArrayList<>();
    private float lastX, lastY, lastSpacing;
    private boolean pinching;

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOverlayBitmap(DraggableBitmap draggableBitmap) {
        overlays.add(placeInMiddle(draggableBitmap));
        invalidate();
    }

    public void replaceOverlayBitmap(DraggableBitmap draggableBitmap, int index) {
        // Replacing also resets placement, so the earlier drags and pinches of that slot are lost.
        // An index outside the list throws IndexOutOfBoundsException.
        overlays.set(index, placeInMiddle(draggableBitmap));
        invalidate();
    }

    public void removeAll() {
        overlays.clear();
        invalidate();
    }

    /** Scales the photo to fit inside the view and centres it. */
    private DraggableBitmap placeInMiddle(DraggableBitmap draggableBitmap) {
        int width = draggableBitmap.bitmap.getWidth(), height = draggableBitmap.bitmap.getHeight();
        // Uses the current view size, so the view must already be laid out; a zero width gives
        // scale 0. For example, a 1000x500 photo in an 800x800 view gets scale 0.8 and moves down
        // 200 to sit in the middle.
        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        draggableBitmap.matrix.setScale(scale, scale);
        draggableBitmap.matrix.postTranslate((getWidth() - width * scale) / 2, (getHeight() - height * scale) / 2);
        return draggableBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (DraggableBitmap overlay : overlays) {
            canvas.drawBitmap(overlay.bitmap, overlay.matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                BackChangerActivity.showInvisible();
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches moves from dragging to scaling, starting from the
                // spacing of the first two pointers.
                pinching = true;
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                pinching = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (overlays.isEmpty()) {
                    break;
                }
                DraggableBitmap top = overlays.get(overlays.size() - 1);
                // The scale is the ratio to the previous spacing, which is then stored, so steps
                // compound. For example, spacing going from 200 to 220 scales by 1.1 about the
                // midpoint of the two fingers.
                if (pinching && event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    float scale = spacing / lastSpacing;
                    top.matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastSpacing = spacing;
                } else {
                    // With one finger, the drag follows pointer index 0 by the step since the last
                    // event.
                    top.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                BackChangerActivity.showVisible();
                break;
        }
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
