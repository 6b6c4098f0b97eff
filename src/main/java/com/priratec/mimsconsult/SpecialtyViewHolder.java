/*
 * Holds a row's name and id text views so that a recycled row skips repeated view lookups.
 */
package com.priratec.mimsconsult;

import android.widget.TextView;

final class SpecialtyViewHolder {
	TextView nameView;
	TextView idView;
	
	SpecialtyViewHolder () {
		
	}
}
