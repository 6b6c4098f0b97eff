/*
 * Static helpers that open other screens or place a phone call from any Context. openFullAds and
 * the monograph methods pack their arguments into Intent extras under fixed keys read by
 * FullAdsActivity and MonographActivity; showCallDialog asks before calling and checks the SIM
 * first.
 */
package com.priratec.mimsconsult.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.FullAdsActivity;
import com.priratec.mimsconsult.MonographActivity;
import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.Product;

public final class NavigationHelper {

	/**
	 * AdvertisementOrder and Product go through putExtra as objects, so they must be Serializable
	 * or Parcelable.
	 */
	public static void openFullAds(Context context, AdvertisementOrder currentAdsPackage, Product currentAdsMonograph, String adsID, 
			String adsPlacementType, String resourcePath, String calling_activity) {
		Intent intent = new Intent(context, FullAdsActivity.class);
		intent.putExtra("adsPackage", currentAdsPackage);
		intent.putExtra("adsID", adsID);
		intent.putExtra("resourcePath", resourcePath);
		intent.putExtra("adsPlacementType", adsPlacementType);
		intent.putExtra("currentAdsMonograph", currentAdsMonograph);
		intent.putExtra("caller", calling_activity);
        context.startActivity(intent);		
	}
	
	public static void showCallDialog(final Context context, final String phone) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		//check if sim card is available
		int simState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
		// Only SIM_STATE_READY counts; absent, locked or unknown states all get the OK-only
		// dialog.
		boolean isSIMAvailable = (simState == TelephonyManager.SIM_STATE_READY);
		
		if (isSIMAvailable) {
			builder.setNegativeButton(context.getString(R.string.str_cancel),
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			builder.setPositiveButton(context.getString(R.string.str_call),
					new DialogInterface.OnClickListener() {
	
						public void onClick(DialogInterface arg0, int arg1) {
							// ACTION_CALL starts the call at once, with no dialer screen in
							// between.
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
					        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        // setData replaces the URI given to the constructor, so the number is
					        // called as "tel:" plus phone.
					        callIntent.setData(Uri.parse("tel:" + phone));
					        context.startActivity(callIntent);
						}
					});
		} else { //if there is no sim card
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		}
		
		AlertDialog alertDialog = builder.create();
		// The title shows the raw number, since the dialog has no message.
		alertDialog.setTitle(phone);
		alertDialog.show();
	}
	
	/**
	 * Never adds NEW_TASK.
	 */
	public static void openMonograph(Context context, String p_name, String source, String drug_pname, String display_name, String cname, boolean isClearTop) {
		openMonographWithFlags(context, p_name, source, drug_pname, display_name, cname, isClearTop, false);
	}
	
	/**
	 * Arguments are stored by position: the second under "monograph.p_name", the fourth under
	 * "drug.p_name", the fifth under "drug.display_name"; openMonograph passes its arguments
	 * through in the same order.
	 */
	public static void openMonographWithFlags(Context context, String drug_p_name, String source, String monograph_p_name, String monograph_display_name, String cname, boolean isClearTop, boolean isNewTask) {
		Intent i = new Intent(context, MonographActivity.class);
		i.putExtra("monograph.p_name", drug_p_name);
		i.putExtra("type", source);
		i.putExtra("drug.p_name", monograph_p_name);
		i.putExtra("drug.display_name", monograph_display_name);
		i.putExtra("caller", cname);
		if (isClearTop) i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (isNewTask) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
