/*
 * Holder for a guideline row's title and subtitle text views.
 */
package com.priratec.mimsconsult;

import android.widget.TextView;

final class GuidelineViewHolder
{
  TextView subtitleView;
  TextView titleView;
}
