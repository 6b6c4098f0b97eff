/*
 * Plain holder for one event row's views, filled again by EventListAdapter.getView on every bind.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class EventViewHolder
{
  ImageView accessoryView;
  CheckBox checkBox;
  TextView dateView;
  TextView descriptionView;
  TextView headerView;
  TextView titleView;
}
