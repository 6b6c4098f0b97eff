/*
 * Screen with one button that registers the device for Google Cloud Messaging and shows the
 * outcome. A click starts a background task, which creates the GCM client on first use and
 * registers with the sender ID. The task stores the ID in regid, and on the UI thread writes
 * either the ID or the error message into the EditText. The gcm client is kept in a field, so
 * later clicks reuse it but register again each time.
 */
package com.zalvinia.android.gcm;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Passed to register on every click; registration uses this value as the sender ID.
     */
    String senderId = "YOUR_SENDER_ID"; // Project Number
    GoogleCloudMessaging gcm;
    String regid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gcm_register_layout);

    	View tag_txt = findViewById(R.id.tvTitle1);

    	Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/NovareseStd-Bold.ttf");
    	Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-lt-std-47-light-condensed.otf");


        // The activity itself is the click listener, so onClick below runs for this button.
        Button btnRegID = (Button) findViewById(R.id.btnRegID);

        // Show Reg ID
        btnRegID.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // register does network I/O and blocks, so it runs here off the main thread. A new task is
        // started per click.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The client is created once and reused by later tasks.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging
                                .getInstance(getApplicationContext());
                    }
                    regid = gcm.register(senderId);
                    msg = "Device registered, registration ID=" + regid;
                    Log.v("test", "Device registered");
                    Log.i("GCM", "Device registered");
                } catch (IOException ex) {
                    // On failure regid keeps its previous value and only the error text is shown.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // onPostExecute runs on the UI thread, so touching the view here is allowed. The
                // added newline ends the text.
                EditText tv = (EditText) findViewById(R.id.etRegId);
                tv.setText(msg + "\n");
            }
        }.execute(null, null, null);

    }

}
