/*
 * Fetches drug search suggestions. It posts email and token to the login URL and takes the token
 * nested in the reply. It then posts email, that token and the search string to the suggestion
 * URL. The arguments, by position, are email, token, search string and the suggestion URL's format
 * value. It returns the "result" list, or null on a non-200 status, a JSON error or a parse
 * failure; onPostExecute ignores it.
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

final class DrugSuggestionHkTask extends AsyncTask {

   public DrugSuggestionHkTask(DrugSearchProvider_HK provider)
   {
      super();
   }

   private ArrayList fetchSuggestions(String as[])
   {
      // Every argument is trimmed, so all four must be present and non-null.
      String s1 = as[0].trim();
      String s2 = as[1].trim();
      String s3 = as[2].trim();
      
      String s4 = as[3].trim();
      List list = new ArrayList();
      list.add(new BasicNameValuePair("email", s1));
      list.add(new BasicNameValuePair("token", s2));
      HashMap hashmap = HttpRequestHelper.sendHttpRequest(ApiUrls.loginUrl, "POST", list);
      String s5 = (String)hashmap.get("RESPONSE_STRING");
      String s6 = (String)hashmap.get("RESPONSE_STATUS");
      // Only a 200 login status continues; any other goes straight to returning null.
      if(s6.equals("200")) try
      {
         JSONObject jsonobject = new JSONObject(s5);
         String s7 = jsonobject.getJSONObject("MIMSCONSULT_RESPONSE").getString("value");
         List list1 = new ArrayList();
         list1.add(new BasicNameValuePair("email", s1));
         list1.add(new BasicNameValuePair("token", s7));
         list1.add(new BasicNameValuePair("searchString", s3));
         String s8 = String.format(ApiUrls.autoSuggestUrl,new Object[] {
                s4
             });
         Log.d("Suggestion request url: ", (new StringBuilder("> ")).append(s8).toString());
         HashMap hashmap1 = HttpRequestHelper.sendHttpRequest(s8, "POST", list1);
         String s9 = (String)hashmap1.get("RESPONSE_STRING");
         String s10 = (String)hashmap1.get("RESPONSE_STATUS");
         if(s10.equals("200"))
         {
            ObjectMapper objectmapper = new ObjectMapper();
            HashMap hashmap2;
            ArrayList arraylist;
            try
            {
               // A body without "result" yields a null list rather than an error.
               hashmap2 = (HashMap)objectmapper.readValue(s9, java.util.HashMap.class);
               arraylist = (ArrayList)hashmap2.get("result");
            }
            catch(Exception exception)
            {
               exception.printStackTrace();
               // A parse or cast failure returns null, the same as a failed request.
               return null;
            }
            return arraylist;
         }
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
