/*
 * Caches a resource row's title and icon views for DiseaseResourceAdapter's recycled rows.
 */
package com.priratec.mimsconsult;

import android.widget.ImageView;
import android.widget.TextView;

final class DiseaseResourceViewHolder {

   TextView nameView;
   ImageView iconView;

   DiseaseResourceViewHolder()
   {
   }
}
