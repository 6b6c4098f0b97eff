/*
 * Plain holder for the header, title, body, publication image and checkbox views of one list row.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ListItemViewHolder {
    TextView headerText;
    TextView titleText;
    TextView bodyText;
    ImageView publicationImage;
    CheckBox checkBox;
}
