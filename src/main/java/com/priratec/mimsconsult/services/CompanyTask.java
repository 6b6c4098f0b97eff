/*
 * Fetches company information for a product and reports it to a TaskCallback tagged COMPANY. Six
 * strings are read in order: product name, list type, email, token, company id and brand, each
 * trimmed. The company id goes into the URL, and the other values go into the POST form. When the
 * trimmed product name is empty, no request is made and the callback receives a null result.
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

public final class CompanyTask extends AsyncTask<Object, Void, Object> {
    private HashMap result;
    private HttpRequestHelper client;
    private TaskCallback callback;

    public CompanyTask(TaskCallback handler) {
        this.client = new HttpRequestHelper();
        this.result = null;
        this.callback = handler;
    }

    @Override
    protected final Object doInBackground(Object[] param) {
        String[] paramString = java.util.Arrays.copyOf(param, param.length, String[].class);

        String productId = paramString[0].trim();
        String listType = paramString[1].trim();
        String email = paramString[2].trim();
        String token = paramString[3].trim();
        String companyId = paramString[4].trim();
        String brand = paramString[5].trim();

        // Guards the request. For example, a product argument of "  " trims to "" and skips the
        // call, so result stays null from the constructor.
        if (productId.length() > 0) {
            List<NameValuePair> postData = new ArrayList();
            postData.add(new BasicNameValuePair("type", listType));
            postData.add(new BasicNameValuePair("email", email));
            postData.add(new BasicNameValuePair("token", token));
            postData.add(new BasicNameValuePair("p_name", productId));
            postData.add(new BasicNameValuePair("brand", brand));
            // companyId fills the placeholder of companyInfoUrl, so one URL pattern serves every
            // company id.
            String url = String.format(ApiUrls.companyInfoUrl, new Object[]{companyId});
            new StringBuilder("> ").append(url);
            this.result = HttpRequestHelper.sendHttpRequest(url, "POST", postData);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object param) {
        this.callback.onResult(result, ApiRequest.COMPANY);
    }
}
