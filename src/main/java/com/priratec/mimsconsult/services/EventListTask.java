/*
 * Loads a month's events for a service and reports the response to a TaskCallback with the request
 * type given at construction. Only GET_EVENT_LIST_BY_MONTH makes a request. Any other type skips
 * the network call, and the callback receives the empty map the constructor created. For the
 * monthly type, five strings are read in order: email, token, service type, month and year.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

public final class EventListTask extends AsyncTask<Object, Void, Object> {

    private HashMap result;
    private HttpRequestHelper client = new HttpRequestHelper();
    private TaskCallback callback;
    private ApiRequest requestType;

    public EventListTask(TaskCallback callback, ApiRequest apiType) {
        this.result = null;
        this.callback = callback;
        this.requestType = apiType;
        // Starting with an empty map rather than null gives the callback a non-null result when
        // the request type makes no call.
        this.result = new HashMap();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String[] param = Arrays.copyOf(params, params.length, String[].class);

        String emailAddr = null;
        String authToken = null;
        String serviceType = null;
        String month = null;
        String year = null;

        List<NameValuePair> postData = new ArrayList<NameValuePair>();

        if (this.requestType == ApiRequest.GET_EVENT_LIST_BY_MONTH) {

            emailAddr = param[0].trim();
            authToken = param[1].trim();
            serviceType = param[2].trim();
            month = param[3].trim();
            year = param[4].trim();

            postData.add(new BasicNameValuePair("email", emailAddr));
            postData.add(new BasicNameValuePair("token", authToken));
            postData.add(new BasicNameValuePair("month", month));
            postData.add(new BasicNameValuePair("year", year));

            // The service type selects the endpoint through the format placeholder, while month
            // and year travel in the POST body.
            this.result = HttpRequestHelper.sendHttpRequest(String.format(ApiUrls.eventsListUrl, serviceType), "POST", postData);
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Object param) {
        callback.onResult(result, requestType);
    }
}
