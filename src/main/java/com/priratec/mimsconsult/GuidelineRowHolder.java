/*
 * Caches the views of one list row and is stored as the row's tag, so recycled rows skip the
 * lookups.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class GuidelineRowHolder {
    CheckBox checkBox;
    ImageView accessoryIcon;
    TextView headerText;
    TextView titleText;
    TextView subtitleText;
}
