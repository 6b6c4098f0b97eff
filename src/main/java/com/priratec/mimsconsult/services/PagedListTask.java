/*
 * Fetches one page of advertisement packages through UrlEncodedHttpRequest and reports it to a
 * TaskCallback with the request type from the constructor. The page number is kept in a field
 * across threads. This lets onPostExecute add it to the response under "page_no", so the receiver
 * can tell which page a result belongs to.
 */
package com.priratec.mimsconsult.services;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.priratec.mimsconsult.ApiUrls;
import com.priratec.mimsconsult.utils.UrlEncodedHttpRequest;

public class PagedListTask extends AsyncTask<Object, Void, Object> {

    private HashMap result;
    private UrlEncodedHttpRequest client = new UrlEncodedHttpRequest();
    private TaskCallback callback;
    private ApiRequest requestType;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask orders these two calls, so the
     * page is known when the callback runs.
     */
    private String pageNumber;

    public PagedListTask(TaskCallback callback, ApiRequest apiType) {
        this.result = null;
        this.callback = callback;
        this.pageNumber = null;
        this.requestType = apiType;
        this.result = new HashMap();
    }

    // Parameters: emailAddr, authToken, serviceType, packageTypes, page, recordsPerPage
    @Override
    protected Object doInBackground(Object[] params) {
        String[] param = java.util.Arrays.copyOf(params, params.length, String[].class);

        String emailAddr = null;
        String authToken = null;
        String serviceType = null;
        String page = null;
        String recordsPerPage = null;
        String packageTypes = null;

        emailAddr = param[0].trim();
        authToken = param[1].trim();
        serviceType = param[2].trim();
        packageTypes = param[3].trim();
        this.pageNumber = page = param[4].trim();
        recordsPerPage  = param[5].trim();

        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("email", emailAddr));
        postData.add(new BasicNameValuePair("token", authToken));
        if(packageTypes!=null) {
            postData.add(new BasicNameValuePair("packageTypes", packageTypes));
        }
        postData.add(new BasicNameValuePair("page", page));
        // The server-side key is "recordPerPage", in the singular, although the local variable is
        // named recordsPerPage.
        postData.add(new BasicNameValuePair("recordPerPage", recordsPerPage));

        // The service type fills the placeholder of adPackagesUrl; the form is sent URL-encoded
        // with POST.
        this.result = UrlEncodedHttpRequest.sendUrlEncodedRequest(String.format(ApiUrls.adPackagesUrl, serviceType), "POST", postData);

        return null;
    }

    @Override
    protected void onPostExecute(Object param) {
        // When the request helper returns null, the page tag is skipped and the callback receives
        // null.
        if (this.result != null) {
            this.result.put("page_no", this.pageNumber);
        }

        callback.onResult(result, requestType);
    }
}
