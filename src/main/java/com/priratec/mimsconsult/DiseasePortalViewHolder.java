/*
 * Caches a portal row's four child views so DiseasePortalAdapter skips repeated lookups on
 * recycled rows.
 */
package com.priratec.mimsconsult;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class DiseasePortalViewHolder {

   TextView headerView;
   TextView titleView;
   CheckBox checkBox;
   ImageView icon;

   DiseasePortalViewHolder()
   {
   }
}
