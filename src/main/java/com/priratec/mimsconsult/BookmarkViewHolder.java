/*
 * Groups one bookmark row's title, subtitle, count, checkbox and image views.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class BookmarkViewHolder {
	TextView titleView;
	TextView subtitleView;
	TextView countView;
	CheckBox checkBox;
	ImageView imageView;

}
