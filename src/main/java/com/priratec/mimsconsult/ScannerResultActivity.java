/*
 * Shows the URL passed in the "data" extra in an HTML5WebView. When the activity is recreated, it
 * restores the view's saved state instead of reloading. The back key first walks the web view's
 * own history, and loading stops whenever the activity stops.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.priratec.mimsconsult.services.HTML5WebView;

public class ScannerResultActivity extends AbstractActivity {

    private HTML5WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");

        webView = new HTML5WebView(this);

        // Restoring keeps the user's navigation inside the page instead of returning to the
        // scanned URL.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(data);
        }

        setContentView(webView.getLayout());
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    } // onSaveInstanceState

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while the web view can go back. Otherwise the default handling finishes
        // this activity and the scanner's onActivityResult runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canHandleBack()) {
            webView.handleBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    } // onKeyDown

    @Override
    public void onStop() {
        super.onStop();
        webView.stopLoading();
    }
}
