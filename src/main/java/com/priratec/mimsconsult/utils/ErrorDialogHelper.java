/*
 * Turns a request's status code string and a category number into a modal alert with a title and
 * message. Category 1 covers login, 2 fetching user info and 3 general HTTP requests, where "408"
 * and "504" are the codes the request helpers put in RESPONSE_STATUS for timeouts and other
 * failures. Every dialog is shown with the fail icon and a single OK button.
 */
package com.priratec.mimsconsult.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.DiseasePortalActivity;
import com.priratec.mimsconsult.DrugSearchActivity;

public class ErrorDialogHelper {

	/**
	 * statusCode must not be null, since each branch calls equalsIgnoreCase on it; a category
	 * other than 1, 2 or 3 shows no dialog.
	 */
	public static void showErrorDialog(Context context, String statusCode, int errorCategory) {
		ErrorDialogHelper helper = new ErrorDialogHelper();
		
		switch(errorCategory) {
			case 1: //login error
				// Matching is on the exact text of the code; any code not listed falls to the
				// generic unexpected-error message.
				if(statusCode.equalsIgnoreCase("401")) {
					helper.showAlertDialog(context,
							context.getString(R.string.str_login_failed), 
							"Invalid username or password", 
							false);
				} else if(statusCode.equalsIgnoreCase("404")) {
					helper.showAlertDialog(context, 
							context.getString(R.string.str_login_failed), 
							"User not found", 
							false);
				} else if(statusCode.equalsIgnoreCase("409")){
					helper.showAlertDialog(context, 
							context.getString(R.string.str_err_user_not_activated_header), 
							context.getString(R.string.str_err_user_not_activated), 
							false);	
				} else {
					helper.showAlertDialog(context, 
							context.getString(R.string.str_request_error), 
							context.getString(R.string.str_unexpected_error_desc), 
							false);	
				}
				break;
			case 2: //get user info
				if(statusCode.equalsIgnoreCase("401")) {
					helper.showAlertDialog(context, 
							context.getString(R.string.str_request_error),
							"Failed to get user info due to invalid user token.", 
							false);
				} else {
					helper.showAlertDialog(context, 
							context.getString(R.string.str_request_error), 
							context.getString(R.string.str_unexpected_error_desc), 
							false);	
				}
				break;
			case 3: //HTTP request
				if(statusCode.equalsIgnoreCase("408")) {
					//connection timeout
					helper.showAlertDialog(context,
							"Request Timeout", 
							"Server Request Timeout. Please try again later.", 
							false);
				} else if(statusCode.equalsIgnoreCase("401")) {
					helper.showAlertDialog(context, 
							context.getString(R.string.str_request_error),
							context.getString(R.string.str_invalid_token), 
							false);
				} else if(statusCode.equalsIgnoreCase("404")) {
					// A 404 shows nothing for DrugSearchActivity and DiseasePortalActivity;
					// getClass().equals matches only those exact classes, not subclasses.
					if (!context.getClass().equals(DrugSearchActivity.class) &&
							!context.getClass().equals(DiseasePortalActivity.class))
						helper.showAlertDialog(context,
								context.getString(R.string.str_record_not_found_header), 
								context.getString(R.string.str_record_not_found), 
								false);
				} else if(statusCode.equalsIgnoreCase("504")) {
					helper.showAlertDialog(context, 
							context.getString(R.string.str_request_error),
							context.getString(R.string.str_unable_to_resolve_hostname), 
							false);
				} else {
					helper.showAlertDialog(context, 
							context.getString(R.string.str_request_error),
							context.getString(R.string.str_unexpected_error_desc), 
							false);
				}
			default:
				break;
		}
	}
	
	/**
	 * status picks the icon: true gives the success drawable, false the fail drawable, and null
	 * leaves the dialog without an icon.
	 */
	public final void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		if (status != null)
			alertDialog.setIcon((status) ? R.drawable.success : R.drawable.fail);
		// The listener is empty; the dialog button still closes the alert on its own.
		alertDialog.setButton(context.getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
 
		alertDialog.show();
	}

}
