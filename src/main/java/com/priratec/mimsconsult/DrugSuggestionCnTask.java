/*
 * Fetches drug search suggestions in two POSTs: a login exchange of email and token for a new
 * token, then a suggestion request sending that token with the search string. The arguments, by
 * position, are email, token, search string and the value formatted into the suggestion URL. The
 * result is the "result" list of the suggestion reply, or null when either status isn't 200 or
 * parsing fails. onPostExecute does nothing with it.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

import com.priratec.mimsconsult.utils.HttpRequestHelper;

final class DrugSuggestionCnTask extends AsyncTask
{

    public DrugSuggestionCnTask(DrugSearchProvider_CN cn)
    {
        super();
    }

    private ArrayList fetchSuggestions(String s[])
    {
        // All four arguments are trimmed first, so fewer than four or a null one throws before any
        // request is sent.
        String s1 = s[0].trim();
        String s2 = s[1].trim();
        String s3 = s[2].trim();
        String s4 = s[3].trim();
        List list = new ArrayList();
        list.add(new BasicNameValuePair("email", s1));
        list.add(new BasicNameValuePair("token", s2));
        HashMap hashmap = HttpRequestHelper.sendHttpRequest(ApiUrls.loginUrl, "POST", list);
        String s5 = (String)hashmap.get("RESPONSE_STRING");
        if(((String)hashmap.get("RESPONSE_STATUS")).equals("200"))
            try
            {
                // A login reply without this nested value throws JSONException, which the catch
                // below turns into a null result.
                String s6 = (new JSONObject(s5)).getJSONObject("MIMSCONSULT_RESPONSE").getString("value");
                List list1 = new ArrayList();
                list1.add(new BasicNameValuePair("email", s1));
                list1.add(new BasicNameValuePair("token", s6));
                list1.add(new BasicNameValuePair("searchString", s3));
                // The fourth argument is substituted into ApiUrls.autoSuggestUrl by String.format.
                String s7 = String.format(ApiUrls.autoSuggestUrl, new Object[] {
                    s4
                });
                Log.d("Suggestion request url: ", (new StringBuilder("> ")).append(s7).toString());
                HashMap hashmap1 = HttpRequestHelper.sendHttpRequest(s7, "POST", list1);
                String s8 = (String)hashmap1.get("RESPONSE_STRING");
                if(((String)hashmap1.get("RESPONSE_STATUS")).equals("200"))
                {
                    ObjectMapper objectmapper = new ObjectMapper();
                    try
                    {
                        // A body without "result" gives null, while a non-list value throws
                        // ClassCastException, which the catch also takes.
                        HashMap hashmap2 = (HashMap)objectmapper.readValue(s8, java.util.HashMap.class);
                        ArrayList arraylist = (ArrayList)hashmap2.get("result");
                        return arraylist;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return null;
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
        return null;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // Copied into a String[], whether execute received a String[] or separate strings.
        return fetchSuggestions(java.util.Arrays.copyOf(aobj, aobj.length, String[].class));
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
    }

    private HttpRequestHelper httpHelper = new HttpRequestHelper();
}
