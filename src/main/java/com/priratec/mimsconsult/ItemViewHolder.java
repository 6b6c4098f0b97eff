/*
 * Holder for one list row's title, subtitle, detail, thumbnail, badge, image and checkbox views;
 * it has no behaviour, and callers fill its fields.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder
{

    ItemViewHolder()
    {
    }

    TextView titleView;
    TextView subtitleView;
    TextView detailView;
    ImageView thumbnailView;
    ImageView badgeView;
    CheckBox checkBox;
    ImageView imageView;
}
