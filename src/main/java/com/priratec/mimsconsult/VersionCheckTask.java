/*
 * Posts an app id, bundle version and device type to the version endpoint and stores the server's
 * answer. doInBackground builds the form parameters and returns the helper's response map, and
 * onPostExecute receives that map on the UI thread. A response is used only when its status is
 * "200", its JSON body parses into a map, and that map has both supported_version and
 * latest_version. In that case the whole map is saved through a CacheStore; any parsing error is
 * printed and otherwise ignored.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;

final class VersionCheckTask
    extends AsyncTask
{

    public VersionCheckTask(AbstractActivity abstractactivity)
    {
        httpClient = new HttpRequestHelper();
        activity = abstractactivity;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        // execute must receive at least three String arguments in the order appid, bundleVersion,
        // deviceType. Fewer throw ArrayIndexOutOfBoundsException, and a non-String element makes
        // copyOf throw ArrayStoreException.
        String as[] = java.util.Arrays.copyOf(aobj, aobj.length, String[].class);
        String s = as[0].trim();
        String s1 = as[1].trim();
        String s2 = as[2].trim();
        ArrayList arraylist = new ArrayList();
        arraylist.add(new BasicNameValuePair("appid", s));
        arraylist.add(new BasicNameValuePair("bundleVersion", s1));
        arraylist.add(new BasicNameValuePair("deviceType", s2));
        (new StringBuilder("> ")).append(ApiUrls.versionUrl);
        HashMap hashmap = HttpRequestHelper.sendHttpRequest(ApiUrls.versionUrl, "POST", arraylist);
        return hashmap;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        HashMap hashmap = (HashMap)obj;
        // A null map from the helper skips all processing, so nothing is cached.
        if(hashmap != null)
        {
            String s = (String)hashmap.get("RESPONSE_STRING");
            String s1 = (String)hashmap.get("RESPONSE_STATUS");
            if(s1.equalsIgnoreCase("200"))
            {
                ObjectMapper objectmapper = new ObjectMapper();
                try
                {
                    HashMap hashmap1 = (HashMap)objectmapper.readValue(s, HashMap.class);
                    if(hashmap1 != null)
                    {
                        String s2 = (String)hashmap1.get("supported_version");
                        String s3 = (String)hashmap1.get("latest_version");
                        if(s2 != null && s3 != null)
                        {
                            // Store number 5 is the one VideoPlaylistActivity opens for
                            // getApiVersion, so this saved map is what that screen reads back.
                            CacheStore cachestore = new CacheStore(activity.getApplicationContext(), 5);
                            cachestore.saveApiVersion(hashmap1);
                            s2.equals(s3);
                        }
                    }
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            } else
            {
                s1.equalsIgnoreCase("505");
            }
        }
    }

    private AbstractActivity activity;
    private HttpRequestHelper httpClient;
}
