/*
 * Fills the registration screen's job title, specialty and country lists in the background while a
 * non-cancelable progress dialog is shown. Three GET requests run in turn, each URL formatted with
 * the country code CN; a reply with status 200 is parsed as JSON, and the list inside its
 * UWS_Success object is appended to the matching list passed in by the caller. Countries are then
 * also appended from a bundled countries.json asset, so that list can hold entries from both
 * sources. onPreExecute creates the dialog on the activity and onPostExecute dismisses it.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.HttpRequestHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

final class ReferenceDataLoader extends AsyncTask {
	private RegistrationActivity activity;
	private ArrayList jobTitles;
	private ArrayList specialities;
	private ArrayList countries;
	
	public ReferenceDataLoader(RegistrationActivity activity, ArrayList jobTitles, ArrayList specialities, ArrayList countries) {
		super();
		this.activity = activity;
		this.jobTitles = jobTitles;
		this.specialities = specialities;
		this.countries = countries;
	}

	/**
	 * Always returns null; results reach the caller only through the three lists it appends to in
	 * place.
	 */
	private String loadReferenceData() {
		String url;
		
		url = String.format(ApiUrls.professionsUrl, "CN");
		
		// Get job titles
		HashMap response = HttpRequestHelper.sendHttpRequest(url, "GET", null);
		String responseStatus = (String) response.get("RESPONSE_STATUS");
		String responseOutput = (String) response.get("RESPONSE_STRING");
		
		// Any status other than 200 skips parsing and leaves the job title list unchanged; a parse
		// failure or a missing job_titles key throws inside the try and is only logged.
		if (responseStatus.equals("200")) {
			ObjectMapper mapper = new ObjectMapper();
			HashMap<String, Object> wrapper;
			try {
				wrapper = mapper.readValue(responseOutput, HashMap.class);
				HashMap<String, Object> dataWrapper = (HashMap<String, Object>)wrapper.get("UWS_Success");
				if (dataWrapper != null) {
					jobTitles.addAll((ArrayList)dataWrapper.get("job_titles"));
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		url = String.format(ApiUrls.specialtiesUrl, "CN");
		
		// Get specialties
		response = HttpRequestHelper.sendHttpRequest(url, "GET", null);
		responseStatus = (String) response.get("RESPONSE_STATUS");
		responseOutput = (String) response.get("RESPONSE_STRING");
		
		if (responseStatus.equals("200")) {
			ObjectMapper mapper = new ObjectMapper();
			HashMap<String, Object> wrapper;
			try {
				wrapper = mapper.readValue(responseOutput, HashMap.class);
				HashMap<String, Object> dataWrapper = (HashMap<String, Object>)wrapper.get("UWS_Success");
				if (dataWrapper != null) {
					specialities.addAll((ArrayList)dataWrapper.get("specialities"));
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		url = String.format(ApiUrls.countriesUrl, "CN");
		
		// Get countries
		response = HttpRequestHelper.sendHttpRequest(url, "GET", null);
		responseStatus = (String) response.get("RESPONSE_STATUS");
		responseOutput = (String) response.get("RESPONSE_STRING");
		
		// Server countries are appended first, and the asset's countries are added after them
		// below.
		if (responseStatus.equals("200")) {
			ObjectMapper mapper = new ObjectMapper();
			ArrayList<Object> list = new ArrayList<Object>();
			HashMap<String, Object> wrapper;
			try {
				wrapper = mapper.readValue(responseOutput, HashMap.class);
				HashMap<String, Object> dataWrapper = (HashMap<String, Object>)wrapper.get("UWS_Success");
				if (dataWrapper != null) {
					countries.addAll((ArrayList)dataWrapper.get("countries"));
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		BufferedReader reader;
		// Stays null if the asset cannot be read, so no countries are added from it
		String lineRead = null;
		String buffer;
			
		try {
			// The asset is read line by line, and every line after the first is trimmed and joined
			// with no separator, giving one JSON string to parse.
			reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("countries.json")));
	
			buffer = reader.readLine();
			lineRead = buffer;
				
			while (buffer != null) {
				buffer = reader.readLine();
				if (buffer != null) {
					lineRead += buffer.trim();
				}
			}
				
			reader.close();
		}
		
		catch (Exception e) {
			e.printStackTrace();
		}
			
		ArrayList<Object> list = new ArrayList<Object>();
		ObjectMapper mapper = new ObjectMapper();
		HashMap<String, Object> wrapper;
		
		try {
			wrapper = mapper.readValue(lineRead, HashMap.class);
			HashMap<String, Object> dataWrapper = (HashMap<String, Object>)wrapper.get("UWS_Success");
			if (dataWrapper != null) {
				countries.addAll((ArrayList)dataWrapper.get("countries"));
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// The params are ignored.
		return loadReferenceData();
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// The dialog is stored on the activity so that onPostExecute can reach it and dismiss it.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage(activity.getString(R.string.str_please_wait));
		activity.progressDialog.setIndeterminate(false);
		activity.progressDialog.setCancelable(false);
		activity.progressDialog.show();
	}
}
