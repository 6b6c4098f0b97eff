/*
 * Caches a conference row's title and thumbnail views so that recycled rows skip view lookups.
 */
package com.priratec.mimsconsult;

import android.widget.ImageView;
import android.widget.TextView;

final class ConferenceViewHolder {
    TextView title;
    ImageView thumbnail;
}
