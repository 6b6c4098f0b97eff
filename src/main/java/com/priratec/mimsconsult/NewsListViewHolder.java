/*
 * Holds the six child views of one news_list_item row, so NewsListAdapter looks them up only once
 * per inflated view.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class NewsListViewHolder
{
    CheckBox checkBox;
    TextView header;
    TextView title;
    TextView body;
    ImageView publicationImage;
    ImageView thumbnail;
}
