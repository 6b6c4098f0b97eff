/*
 * Dialog click handler that places a phone call to the stored number as soon as its button is
 * pressed, using ACTION_CALL with a "tel:" URI and NEW_TASK so a non-Activity context can start
 * it.
 */
package com.priratec.mimsconsult.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class CallPhoneListener implements DialogInterface.OnClickListener {

	private String phone;
	private Context context;

	CallPhoneListener(String phone, Context context) {
		this.phone = phone;
		this.context = context;
	}

	public void onClick(DialogInterface arg0, int arg1) {
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.setData(Uri.parse("tel:" + phone));
        context.startActivity(callIntent);
	}
}
