/*
 * Caches a disease focus row's thumbnail and title views for reuse by recycled rows.
 */
package com.priratec.mimsconsult;

import android.widget.ImageView;
import android.widget.TextView;

final class DiseaseFocusViewHolder {
  ImageView thumbnail;
  TextView title;
}
