/*
 * Builds each grid cell's picture in code. It adds a new ImageView to frameRowView inside the
 * inflated row layout. The image fills the row's width at a fixed height of screenheight, with 5
 * px margins, and FIT_XY stretches the bitmap to that box.
 */
package com.daltelix.pakistan.independenceday.photo.frames.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.daltelix.pakistan.independenceday.photo.frames.R;

public class SaveGalleryViewHolder extends RecyclerView.ViewHolder
{
    public ImageView imgLesson;

    public SaveGalleryViewHolder(View itemView, Context context, int screenWidth, int screenheight)
    {
        super(itemView);
        LinearLayout frameRowView = itemView.findViewById(R.id.frameRowView);
        imgLesson = new ImageView(context);
        imgLesson.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenheight);
        imageParams.setMargins(5, 5, 5, 5);
        frameRowView.addView(imgLesson, imageParams);
    }
}
