/*
 * Reports the adapter position of a tapped grid cell to its screen.
 */
package com.daltelix.pakistan.independenceday.photo.frames.gallery;

public interface ImageClickListener
{
    void clickOnImage(int position);
}
