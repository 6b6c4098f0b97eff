/*
 * Holds the widgets of one news_list_item row; it is stored as the view's tag, so recycled rows
 * skip findViewById.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class NewsViewHolder {
	CheckBox checkBox;
	TextView headerText;
	ImageView bookmarkStar;
	TextView titleText;
	TextView bodyText;
	ImageView publicationImage;
	ImageView thumbImage;
}
