/*
 * Shows the guideline references for the disease and specialty named in the launching intent.
 * onCreate shows references from a CacheStore when it has them; otherwise it starts a
 * GuidelineTask, and the result comes back through onResult as GET_GUIDELINE_REFERENCES. A 401 on
 * that request starts a LoginTask with the stored credentials. The LOGIN branch then re-issues the
 * references request with the newly parsed profile. Data reaches the ListView only through
 * showReferences, which runs on the UI thread.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.GuidelineTask;
import com.priratec.mimsconsult.services.LoginTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class GuidelineReferenceActivity extends AbstractActivity implements TaskCallback
{
    private LoginTask tokenTask;
    private ListView listView;
    private GuidelineTask referencesTask;
    private GuidelineReferenceAdapter adapter;
    /**
     * Read from the intent in onCreate and sent as the fourth and fifth arguments of every
     * references request, including the one re-issued after login; a missing extra is sent as
     * null.
     */
    private String diseaseId, specialtyId;
    private String resourceName;

    /**
     * Builds a new adapter on each call rather than updating the old one. It touches the ListView,
     * so onResult reaches it through runOnUiThread.
     */
    private void showReferences(final ArrayList  list) {
        adapter = new GuidelineReferenceAdapter(GuidelineReferenceActivity.this, list);
        listView.setAdapter(adapter);
    }

    /**
     * Implementing callback for task completion
     * call back returns data map of string type
     * see TaskCallback Interface
     */
    @Override
    public final void onResult(final HashMap map, final ApiRequest requestType) {
        ProgressDialog progressDialog = null;

        // A null map means the task produced no response, so only the network alert is shown and
        // nothing is retried.
        if (map == null) {
            dialogHelper.showAlertDialog(GuidelineReferenceActivity.this,
                    getString(R.string.str_request_error),
                    getString(R.string.str_network_error_long_desc), false);
        } else {
            try {
                // intercepts the response based on the request type issued
                String result = (String) map.get("RESPONSE_STRING");
                // The status is the HTTP code as text, such as "200", which is why it is compared
                // with String.valueOf of the HttpURLConnection constants. A missing status makes
                // equalsIgnoreCase throw, and the outer catch only logs it.
                final String response = (String) map.get("RESPONSE_STATUS");

                switch (requestType) {
                    case LOGIN:
                        // Both 200 and 404 count as a usable login response; any other status only
                        // shows the error dialog.
                        if (response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK)) ||
                                response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))) {

                            try {
                                // The parsed profile supplies title, author and url in the same
                                // argument order onCreate uses. When url is null, nothing else is
                                // requested and the list stays empty.
                                final ArticleInfo userInfo = parseAndSaveProfile(result);
                                if (userInfo.url != null) {
                                    GuidelineTask loginReferencesTask = new GuidelineTask(GuidelineReferenceActivity.this,
                                            ApiRequest.GET_GUIDELINE_REFERENCES);
                                    loginReferencesTask.execute(userInfo.title, userInfo.author, userInfo.url, diseaseId, specialtyId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ErrorDialogHelper.showErrorDialog(GuidelineReferenceActivity.this, response, 1);
                                if (progressDialog != null) progressDialog.dismiss();
                            }
                        } else {
                            ErrorDialogHelper.showErrorDialog(GuidelineReferenceActivity.this, response, 1);
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                        break;
                    case GET_GUIDELINE_REFERENCES:
                        // Only 200 is parsed and only 401 leads to a login; any other status is
                        // ignored without a message.
                        if (response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_OK))) {
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                // Jackson reads the JSON object into a HashMap, so a JSON array
                                // under "guidelineReferences" arrives as an ArrayList. When that
                                // key is absent, null is passed on as it is.
                                final HashMap data = objectMapper.readValue(result, HashMap.class);
                                final ArrayList references = (ArrayList) data.get("guidelineReferences");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showReferences(references);
                                    }
                                });
                            } catch (Exception e) {
                                // A parse failure is only logged, and the list keeps whatever it
                                // showed before.
                                e.printStackTrace();
                            }
                            if (progressDialog != null) progressDialog.dismiss();
                        } else if (response.equalsIgnoreCase(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))) {
                            // Preferences are read again so the login uses the currently saved
                            // title and source. The LOGIN case above is what sends the references
                            // request again.
                            userPrefs = new AppPreferences(getApplicationContext());
                            ArticleInfo authInfo = userPrefs.getUserInfo();
                            tokenTask = new LoginTask(this);
                            tokenTask.execute(authInfo.title, authInfo.source);
                        }
                        break;
                }
            } catch (Exception e) {
                // Any other failure, such as a ClassCastException on a map value, is logged and
                // otherwise dropped.
                e.printStackTrace();
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.guideline_reference_layout);

        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setHomeAction(new CloseGuidelineReferenceAction(this));
        actionBar.setTitle(R.string.str_guideline_references);

        listView = (ListView) findViewById(R.id.list_view);
        diseaseId = getIntent().getStringExtra("diseaseId");
        specialtyId = getIntent().getStringExtra("specialtyId");
        resourceName = getIntent().getStringExtra("name");

        userPrefs = new AppPreferences(getApplicationContext());
        ArticleInfo credentials = userPrefs.getUserInfo();
        // On a cache hit the network is skipped entirely, even when the intent names a different
        // disease or specialty.
        CacheStore cacheStore = new CacheStore(getApplicationContext(), 35);
        ArrayList references = cacheStore.getGuidelineReferences();
        if (references != null) {
            showReferences(references);
        } else {
            referencesTask = new GuidelineTask(GuidelineReferenceActivity.this, ApiRequest.GET_GUIDELINE_REFERENCES);
            referencesTask.execute(credentials.title, credentials.author, credentials.url, diseaseId, specialtyId);
        }

        String screenName = "DRC Guideline References list";
        String category = "Disease Resource Center";
        // Tracking runs whether the list came from the cache or the network, and it carries
        // resourceName under PROP_23.
        localeHelper.trackProperty(getApplication(), category, screenName, resourceName,
                PropKey.PROP_23, 2);
	}
}
