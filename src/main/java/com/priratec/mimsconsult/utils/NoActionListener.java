/*
 * Click handler that does nothing, so the dialog button only closes the dialog.
 */
package com.priratec.mimsconsult.utils;

import android.content.DialogInterface;

final class NoActionListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface arg0, int arg1) {
		//do nothing
	}

}
