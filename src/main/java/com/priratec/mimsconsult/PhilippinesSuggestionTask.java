/*
 * Fetches search suggestions on a background thread through two HTTP POSTs. doInBackground passes
 * its four strings to fetchSuggestions, which sends the email and token to ApiUrls.loginUrl and
 * takes a new value from that JSON reply. It then posts the email, that value and the search text
 * to ApiUrls.autoSuggestUrl, filled in with the fourth string. The "result" list of the second
 * reply is the task result, and a non-200 status or parse failure gives null.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;
import android.util.Log;

import com.priratec.mimsconsult.utils.HttpRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

final class PhilippinesSuggestionTask
  extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>>
{
  private HttpRequestHelper requestHelper = new HttpRequestHelper();
  
  public PhilippinesSuggestionTask(DrugSearchProvider_PH paramDrugSearchProvider_PH) {}
  
  /**
   * Arguments are email, token, search text and the URL format argument, in that order; fewer than
   * four throws, and each is trimmed before use.
   */
  private ArrayList<HashMap<String, String>> fetchSuggestions(String... paramVarArgs)
  {
    String str1 = paramVarArgs[0].trim();
    String str2 = paramVarArgs[1].trim();
    String str3 = paramVarArgs[2].trim();
    String str4 = paramVarArgs[3].trim();
    ArrayList localArrayList1 = new ArrayList();
    localArrayList1.add(new BasicNameValuePair("email", str1));
    localArrayList1.add(new BasicNameValuePair("token", str2));
    HashMap localHashMap1 = HttpRequestHelper.sendHttpRequest(ApiUrls.loginUrl, "POST", localArrayList1);
    String str5 = (String)localHashMap1.get("RESPONSE_STRING");
    String str6;
    String str7;
    // Only the exact status string "200" goes on; a reply such as "401" or "500" falls through to
    // the final null.
    if (((String)localHashMap1.get("RESPONSE_STATUS")).equals("200")) {
      try
      {
        // The first response's value is sent as the token of the suggestion request
        str6 = new JSONObject(str5).getJSONObject("MIMSCONSULT_RESPONSE").getString("value");
        ArrayList localArrayList2 = new ArrayList();
        localArrayList2.add(new BasicNameValuePair("email", str1));
        localArrayList2.add(new BasicNameValuePair("token", str6));
        localArrayList2.add(new BasicNameValuePair("searchString", str3));
        // The fourth argument fills the format placeholder in ApiUrls.autoSuggestUrl.
        str7 = String.format(ApiUrls.autoSuggestUrl, new Object[] { str4 });
        Log.d("Suggestion request url: ", "> " + str7);
        HashMap localHashMap2 = HttpRequestHelper.sendHttpRequest(str7, "POST", localArrayList2);
        String str8 = (String)localHashMap2.get("RESPONSE_STRING");
        if (((String)localHashMap2.get("RESPONSE_STATUS")).equals("200"))
        {
          ObjectMapper localObjectMapper = new ObjectMapper();
          try
          {
            // Jackson reads the body as an untyped map, and a missing "result" key returns null. A
            // non-list value fails the ArrayList cast, and that ClassCastException is caught just
            // below and gives null.
            ArrayList localArrayList3 = (ArrayList)((Map)localObjectMapper.readValue(str8, HashMap.class)).get("result");
            return localArrayList3;
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
            return null;
          }
        }
      }
      catch (JSONException localJSONException)
      {
        // A first reply lacking MIMSCONSULT_RESPONSE or value is only printed, and control ends in
        // the null below.
        localJSONException.printStackTrace();
      }
    }
    return null;
  }
  
  @Override
  protected final ArrayList<HashMap<String, String>> doInBackground(String... paramVarArgs)
  {
    return fetchSuggestions(paramVarArgs);
  }
  
  @Override
  protected final void onPostExecute(ArrayList<HashMap<String, String>> paramArrayList) {}
}
