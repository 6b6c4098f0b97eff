/*
 * Exchanges an email and token for a server-issued token in the background, then opens a link with
 * it. doInBackground posts both values to the login URL. When the status is 200 or 404, it reads
 * MIMSCONSULT_RESPONSE.value from the JSON body; any other status or a parse failure gives null.
 * onPostExecute appends the email and token as query parameters to the listener's name, or opens
 * that name alone when no token came back.
 */
package com.priratec.mimsconsult;

import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import com.priratec.mimsconsult.utils.HttpRequestHelper;

final class TokenFetchTask extends AsyncTask {
    private String email;
    private EmailClickListener activity;
    private HttpRequestHelper httpHelper = new HttpRequestHelper();
    private HashMap response = null;
    public TokenFetchTask(EmailClickListener activity) {
        this.activity = activity;
    }

    /**
     * params[0] is the email and params[1] is the token. Both are trimmed, and the email is kept
     * for onPostExecute.
     */
    private String postCredentials(String... params) {
        String email = params[0].trim();
        this.email = email;
        String password = params[1].trim();
        List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
        nameValues.add(new BasicNameValuePair("email", email));
        nameValues.add(new BasicNameValuePair("token", password));
        response = HttpRequestHelper.sendHttpRequest(ApiUrls.loginUrl, "POST", nameValues);
        String responseValue = (String) response.get("RESPONSE_STRING");
        String responseCode = (String) response.get("RESPONSE_STATUS");
        if (responseCode != null && (responseCode.equals("200") || responseCode.equalsIgnoreCase("404"))) {
            try {
                JSONObject jsonObject = new JSONObject(responseValue);
                JSONObject tokenObject = jsonObject.getJSONObject("MIMSCONSULT_RESPONSE");
                String token = tokenObject.getString("value");
                return token;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return postCredentials((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        String token = (String) o;
        if (token != null && email != null) {
            String urlEmail = activity.name;
            String formattedUrl = String.format("%s?email=%s&token=%s", urlEmail, Uri.encode(email, "@"), Uri.encode(token));
            EmailClickListener.openUrl(activity, formattedUrl);
        } else {
            String plainUrlEmail = activity.name;
            EmailClickListener.openUrl(activity, plainUrlEmail);
        }
    }
}
