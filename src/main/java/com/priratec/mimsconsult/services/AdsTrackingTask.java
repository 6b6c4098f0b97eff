/*
 * Posts one advertisement tracking event to the web analytics endpoint and reports the response to
 * a TaskCallback. The caller passes six strings in a fixed order: ad id, order id, package type,
 * placement type, action type and email address. Each is trimmed, so a null entry throws.
 * doInBackground stores both the response map and the order id in fields. onPostExecute then tags
 * the map with the order id and calls back with the request type given at construction.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class AdsTrackingTask extends AsyncTask<Object, Void, Object> {

    /**
     * Starts as an empty map and is replaced in doInBackground by the map returned from
     * sendHttpRequest.
     */
    private HashMap result;
    private HttpRequestHelper client = new HttpRequestHelper();
    private TaskCallback callback;
    private ApiRequest requestType;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask runs these in order,
     * so the value is set before it is read.
     */
    private String adsOrderId;

    public AdsTrackingTask(TaskCallback callback, ApiRequest apiType) {
        this.result = null;
        this.adsOrderId = null;
        this.callback = callback;
        this.requestType = apiType;
        this.result = new HashMap();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] param = java.util.Arrays.copyOf(params, params.length, String[].class);

        String adsId = param[0].trim();
        String adsOrderId  = param[1].trim();
        String adsPackageType = param[2].trim();
        String adsPlacementType = param[3].trim();
        String actionType = param[4].trim();
        String emailAddr = param[5].trim();

        this.adsOrderId = adsOrderId;

        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // The analytics form uses numbered customKeyN/customValueN pairs, where each key names a
        // field and the matching value carries it. For example, customKey2 "AdsId" is paired with
        // customValue2 holding the trimmed ad id. Slots 8 and 9, and the last three fields, are
        // sent with null values.
        postData.add(new BasicNameValuePair("application", "Sample App"));

        postData.add(new BasicNameValuePair("customKey1", "Module"));
        postData.add(new BasicNameValuePair("customValue1", "Advertisement"));

        postData.add(new BasicNameValuePair("customKey2", "AdsId"));
        postData.add(new BasicNameValuePair("customValue2", adsId));

        postData.add(new BasicNameValuePair("customKey3", "AdsOrderId"));
        postData.add(new BasicNameValuePair("customValue3", adsOrderId));

        postData.add(new BasicNameValuePair("customKey4", "Ads Package Type"));
        postData.add(new BasicNameValuePair("customValue4", adsPackageType));

        postData.add(new BasicNameValuePair("customKey5", "Ads Placement Type"));
        postData.add(new BasicNameValuePair("customValue5", adsPlacementType));

        postData.add(new BasicNameValuePair("customKey6", "Action Type"));
        postData.add(new BasicNameValuePair("customValue6", actionType));

        postData.add(new BasicNameValuePair("customKey7", "MIMS Country"));
        postData.add(new BasicNameValuePair("customValue7", "CN"));

        postData.add(new BasicNameValuePair("customKey8", null));
        postData.add(new BasicNameValuePair("customValue8", null));

        postData.add(new BasicNameValuePair("customKey9", null));
        postData.add(new BasicNameValuePair("customValue9", null));

        postData.add(new BasicNameValuePair("emailAddress", emailAddr));
        postData.add(new BasicNameValuePair("clientCountry", null));
        postData.add(new BasicNameValuePair("originalUrl", null));
        postData.add(new BasicNameValuePair("referrer", null));

        // "2_5" fills the format placeholder of webAnalyticsUrl. The response reaches the callback
        // only through the result field, because this method returns null.
        this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.webAnalyticsUrl, "2_5"), "POST", postData);

        return null;
    }

    @Override
    protected final void onPostExecute(Object param) {
        // Adding the order id under "ref_key" lets the receiver match this response to the ad
        // order that produced it.
        result.put("ref_key", this.adsOrderId);
        callback.onResult(result, requestType);
    }

}
