/*
 * Caches the six child views of one news_list_item row, stored as that row view's tag by
 * NewsListAdapter3.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class PubNewsViewHolder {
    TextView headerText;
    TextView titleText;
    TextView bodyText;
    ImageView thumbImage;
    CheckBox checkBox;
    ImageView publicationImage;
}
