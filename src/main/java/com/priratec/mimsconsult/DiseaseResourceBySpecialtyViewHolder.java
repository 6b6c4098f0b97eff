/*
 * Caches a by-specialty row's title view, reused through the row's view tag.
 */
package com.priratec.mimsconsult;

import android.widget.TextView;

final class DiseaseResourceBySpecialtyViewHolder {

   TextView nameView;

   DiseaseResourceBySpecialtyViewHolder()
   {
   }
}
