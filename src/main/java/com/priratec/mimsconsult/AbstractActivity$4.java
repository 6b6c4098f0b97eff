package com.priratec.mimsconsult;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers for push with gcmSenderId off the UI thread, creating the shared client on first use.
 */
final class AbstractActivity$4 extends AsyncTask
{

    AbstractActivity$4(AbstractActivity abstractactivity)
    {
        super();
        activity = abstractactivity;
    }

    private String registerForPush()
    {
        String s = "";
        try {
            if (activity.gcmClient == null) {
                activity.gcmClient = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
            }
            activity.gcmClient.register(activity.gcmSenderId);
        } catch (IOException ioexception) {
            // The result is "" on success, otherwise "Error :" followed by the IOException
            // message.
            s = (new StringBuilder("Error :")).append(ioexception.getMessage()).toString();
        }
        return s;
    }

    protected final Object doInBackground(Object aobj[])
    {
        return registerForPush();
    }

    protected final void onPostExecute(Object obj)
    {
        String s = (String)obj;
        if (s.length() > 0) {
            Log.e("GCM", (new StringBuilder("GCM post msg: ")).append(s).toString());
        }
    }

    private AbstractActivity activity;
}
