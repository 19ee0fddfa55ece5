/*
 * Binds a list of image URI strings to grid cells, loading each one through the shared Universal
 * Image Loader instance with options from BitmapScaler. Loads finish asynchronously and may arrive
 * after a cell has been recycled. The URI stored on each ImageView's tag decides whether a
 * finished bitmap is still wanted. Taps are passed on by position to the given ImageClickListener.
 */
package com.daltelix.pakistan.independenceday.photo.frames.gallery;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daltelix.pakistan.independenceday.photo.frames.R;
import com.daltelix.pakistan.independenceday.photo.frames.cropimage.BitmapScaler;

import java.util.ArrayList;

public class SaveWorkAdapter extends RecyclerView.Adapter<SaveGalleryViewHolder>
{
    /**
     * The caller's list itself is kept, so the item count follows changes the caller makes to it.
     */
    private final ArrayList<String> arrayList;
    private final int screenWidth;
    private final int screenheight;
    private ImageClickListener myClickListener;
    private final DisplayImageOptions options;
    private final ImageLoader imageLoader;

    public SaveWorkAdapter(ArrayList<String> arrayList, int screenWidth, int screenheight, ImageClickListener myClickListener)
    {
        this.arrayList = arrayList;
        this.screenWidth = screenWidth;
        this.screenheight = screenheight;
        this.myClickListener = myClickListener;
        options = BitmapScaler.getDisplayImageOptions(true);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public SaveGalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_collection_view_holder, parent, false);
        return new SaveGalleryViewHolder(view, parent.getContext(), screenWidth, screenheight);
    }

    @Override
    public void onBindViewHolder(final SaveGalleryViewHolder frameCollectionViewHolder, int position)
    {
        // Every image is requested at 150 × 150 px whatever the cell size, and the FIT_XY view
        // then stretches the bitmap to the cell.
        ImageSize targetSize = new ImageSize(150, 150);
        // A recycled cell drops its old picture and remembers which image it now waits for.
        frameCollectionViewHolder.imgLesson.setImageDrawable(null);
        frameCollectionViewHolder.imgLesson.setTag(arrayList.get(position));
        // loadImage does not bind the loader to a view, so the bitmap reaches the cell only
        // through onLoadingComplete below.
        imageLoader.loadImage(arrayList.get(position), targetSize, options,
                new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view)
                    {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                    {
                        // Only a completed load of the image the cell still waits for sets the
                        // bitmap. The started, failed, cancelled and progress callbacks do nothing.
                        if (imageUri.equals(frameCollectionViewHolder.imgLesson.getTag()))
                        {
                            frameCollectionViewHolder.imgLesson.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view)
                    {

                    }
                }, (imageUri, view, current, total) ->
                {

                });
        // The tag records the position at bind time and the click handler reads it back. The item
        // view carries the position and the inner ImageView carries the URI, so the two tags never
        // overwrite each other.
        frameCollectionViewHolder.itemView.setTag(position);
        frameCollectionViewHolder.itemView.setOnClickListener(view -> myClickListener.clickOnImage((int) view.getTag()));
    }

    @Override
    public int getItemCount()
    {
        return arrayList.size();
    }
}
