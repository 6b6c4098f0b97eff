/*
 * Registers a new user by posting fourteen positional String parameters to the registration
 * endpoint under short form keys. Consent is always sent as 1. The response map is stored and
 * handed to the TaskCallback as ApiRequest.REGISTER_NEW_USER.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class RegisterUserTask extends AsyncTask {

	private TaskCallback callback;
	private HttpRequestHelper helper = new HttpRequestHelper();
	private HashMap result = null;

	public RegisterUserTask(TaskCallback paramTaskCallback) {

		this.callback = paramTaskCallback;
	}

	protected final Object doInBackground(Object[] parameters) {
		// Parameters are not trimmed here, so values are sent exactly as given. All fourteen are
		// required in the order read below, and a shorter array throws
		// ArrayIndexOutOfBoundsException.
		String[] params = Arrays.copyOf(parameters, parameters.length, String[].class);

		String email = params[0];
		String password = params[1];
		String title = params[2];
		String firstName = params[3];
		String surname = params[4];
		String job = params[5];
		String speciality = params[6];
		String subSpeciality = params[7];
		String practicing = params[8];
		String mobileNumber = params[9];
		String COUNTRY = params[10];
		String ADDRESS = params[11];
		String APP_ID = params[12];
		String DEVICE_ID = params[13];

		List localArrayList = new ArrayList();
		// Form fields are added in the same order as the parameters, one field for each parameter,
		// before the fixed consent field.
		localArrayList.add(new BasicNameValuePair("e", email));
		localArrayList.add(new BasicNameValuePair("pw", password));
		localArrayList.add(new BasicNameValuePair("t", title));
		localArrayList.add(new BasicNameValuePair("fn", firstName));
		localArrayList.add(new BasicNameValuePair("sn", surname));
		localArrayList.add(new BasicNameValuePair("j", job));
		localArrayList.add(new BasicNameValuePair("s", speciality));
		localArrayList.add(new BasicNameValuePair("ss", subSpeciality));
		localArrayList.add(new BasicNameValuePair("p", practicing));
		localArrayList.add(new BasicNameValuePair("m", mobileNumber));
		localArrayList.add(new BasicNameValuePair("country", COUNTRY));
		localArrayList.add(new BasicNameValuePair("address", ADDRESS));
		localArrayList.add(new BasicNameValuePair("appid", APP_ID));
		localArrayList.add(new BasicNameValuePair("deviceid", DEVICE_ID));
		// Consent is fixed at 1 for every registration, and callers have no parameter to change
		// it.
		localArrayList.add(new BasicNameValuePair("consent", "1"));
		

		String loginUrl = ApiUrls.registerUrl;
		new StringBuilder("> ").append(loginUrl);
				
		result = HttpRequestHelper.sendHttpRequest(loginUrl, "POST",
				localArrayList);
		
		return null;
	}

	protected final void onPostExecute(Object paramObject) {
		callback.onResult(result, ApiRequest.REGISTER_NEW_USER);
	}
}
