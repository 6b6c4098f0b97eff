package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one drug search row, looked up once by SearchResultAdapter and kept in the row's tag.
 */
final class SearchResultRowHolder {
	LinearLayout contentLayout;
	LinearLayout masterLayout;
	LinearLayout nameLayout;
	LinearLayout verticalLayout;
	RelativeLayout dataLayout;
	RelativeLayout iconLayout;
	RelativeLayout iconEnLayout;
	RelativeLayout iconZhLayout;
	ImageView drugImage;
	ImageView emailImage;
	ImageView highlightImage;
	ImageView highlightImageZh;
	ImageView innovatorImage;
	ImageView innovatorImageZh;
	ImageView monographImage;
	ImageView monographImageNewLine;
	ImageView newImage;
	ImageView newImageZh;
	ImageView phoneImage;
	TextView formattedNameText;
	TextView headerText;
	TextView nameText;
	CheckBox itemCheckBox;
}
