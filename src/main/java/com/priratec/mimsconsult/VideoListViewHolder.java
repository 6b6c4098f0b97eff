/*
 * Holds the child views of one video row, stored as the row's tag so a recycled row skips repeated
 * view lookups.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 
 * View holder for a Video List Item
 * 
 */
final class VideoListViewHolder
{
    CheckBox checkBox;
    TextView header;
    ImageView accessory;
    ImageView bookmarkStar;
    ImageView thumbnail;
    TextView titleView;
    TextView descriptionView;
    TextView durationView;
    ProgressBar progressBar;
}
