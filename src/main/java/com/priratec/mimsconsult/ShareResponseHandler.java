/*
 * Callback for the share-link request: a null result shows a network error dialog, otherwise the
 * response body is parsed as JSON and, on status 200, its URL field is handed to
 * ContentUtils.shareText with a fixed message.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

final class ShareResponseHandler implements TaskCallback {

    private PubAbstractTopicDetailActivity activity = null;

    @SuppressWarnings("unchecked")
    @Override
    public void onResult(HashMap results, ApiRequest type) {

        if (results == null) {
            this.activity.dialogHelper.showAlertDialog(this.activity, this.activity.getString(R.string.str_request_error), this.activity.getString(R.string.str_network_error_long_desc), false);
        } else {

            try {
                String strResponse = (String) results.get("RESPONSE_STRING");
                String strStatusCode = (String) results.get("RESPONSE_STATUS");

                // Parsing happens before the status check, so a non-JSON body throws and lands in
                // the catch whatever the status.
                HashMap map = new ObjectMapper().readValue(strResponse, HashMap.class);

                if (strStatusCode.equals("200")) {
                    // A missing URL key makes toString throw, which is likewise only printed.
                    String strUrl = map.get("URL").toString();
                    String strMessage = "Take look the news from www.medref.example";
                    ContentUtils.shareText(this.activity, strMessage, strUrl);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    ShareResponseHandler(PubAbstractTopicDetailActivity activity) {
        this.activity = activity;
    }
}
