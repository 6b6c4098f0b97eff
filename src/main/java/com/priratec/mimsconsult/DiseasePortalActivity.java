/*
 * Shows the portal screen for one disease, taken as a DiseaseResource from the launching intent.
 * onCreate wires click listeners on each section table; every listener opens another screen with
 * the disease's id, specialty and name. A second after onCreate, six tasks are started with this
 * activity as their callback. onResult parses each response body with Jackson, saves non-empty
 * lists through CacheStore and makes the matching table visible. The news, clinical and
 * special-report existence flags are shared between calls: they decide whether the combined news
 * table is shown, and they are passed on when that table is clicked.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;
import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.DiseaseResource;
import com.priratec.mimsconsult.domain.pub.Conference;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.domain.pub.TopicDigitalAssetMapping;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ContentType;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Portal screen for one disease. Six background loads are started from onCreate, and each response
 * comes back through onResult. There the result is cached and its table is revealed when
 * it has content.
 */
public class DiseasePortalActivity extends AbstractResourceCentreActivity implements TaskCallback {

    /**
     * Static, so every instance of this activity shares it. Once onConfigurationChanged clears it,
     * only a fresh launch (no saved state) sets it back to true; otherwise onCreate skips all view
     * wiring and loading.
     */
    private static boolean first = true;

    /**
     * Set in onCreate from the "disease_resource" extra and read later by every click listener.
     * getSerializableExtra gives null when the extra is absent, and onCreate then fails on
     * portalTitle whenever first is true.
     */
    DiseaseResource diseaseResource;

    /**
     * Created when the field initialisers run, so it is bound to the thread that constructs the
     * activity (the main thread). As a result, loadTask runs on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Starts all six loads in one pass. No task is kept in a field, so none of them can be
     * cancelled from this activity once started.
     */
    private Runnable loadTask = new Runnable()
    {
        public void run()
        {
            NewsResourceListTask newsResourceListTask = new NewsResourceListTask(DiseasePortalActivity.this);
            newsResourceListTask.execute();

            ClinicalResourceListTask clinicalResourceListTask = new ClinicalResourceListTask(DiseasePortalActivity.this);
            clinicalResourceListTask.execute();

            MultimediaResourceListTask multimediaResourceListTask = new MultimediaResourceListTask(DiseasePortalActivity.this);
            multimediaResourceListTask.execute();

            BrandResourceLoadTask brandResourceLoadTask = new BrandResourceLoadTask(DiseasePortalActivity.this, 1, 2);
            brandResourceLoadTask.execute();

            GuidelineReferencesTask guidelineReferenceTask = new GuidelineReferencesTask(DiseasePortalActivity.this);
            guidelineReferenceTask.execute();

            DrcHighlightTask drcHighlightTask = new DrcHighlightTask(DiseasePortalActivity.this);
            drcHighlightTask.execute();
        }
    };

    /**
     * Entering slides the new screen in from the right while the old one leaves to the left.
     */
    @Override
    protected final void slideInAnimation(){
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The reverse of slideInAnimation, so leaving this screen slides back toward the right.
     */
    @Override
    protected final void slideOutAnimation(){
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Clearing first here means that any later onCreate which also receives saved state sets the
     * layout but wires no listeners and starts no loads.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        first = false;
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Bookmark action placed on the action bar in onCreate; this is its only assignment.
     */
    private DiseasePortalBookmarkAction actionMenu;

    /**
     * Turns one JSON array body into News items, caches them by type and updates the visible
     * tables. The method is synchronized on the activity, so two responses never interleave their
     * flag updates and cache writes. Malformed JSON throws IOException, which onResult swallows,
     * so nothing is cached for that response.
     */
    @SuppressWarnings("unchecked")
    private synchronized void loadResourceList(ResourceType resourceType, String item) throws IOException {
        ArrayList<News> newsList;
        ObjectMapper mapper = new ObjectMapper();
        // Only the exact text "[]\n" takes this shortcut. A body of "[]" or "[ ]" goes through the
        // mapper and also ends as an empty list.
        if (item.equals("[]\n")) {
            newsList = new ArrayList<News>();
        } else {
            @SuppressWarnings({ "rawtypes" })
            ArrayList objects = mapper.readValue(item, ArrayList.class);

            @SuppressWarnings("rawtypes")
            ArrayList v = objects;

            newsList = new ArrayList<News>();
            for (int i = 0; i < v.size(); i++) {
                // Each array element must be a JSON object. Any other element type throws
                // ClassCastException, which abandons the whole list before anything is cached.
                News n = new News().getInstance((HashMap)v.get(i));

                // Multimedia only lists items that carry an embedded video
                if(resourceType == ResourceType.RESOURCE_MULTIMEDIA)
                {
                    // Example: an item with no asset mappings is skipped. An item with two
                    // mappings, one of whose asset type names is "Embedded Video", is kept.
                    if (n.topicDigitalAssetMappingItems.size() == 0)
                        continue;
                    else {
                        boolean contains = false;
                        for (int j = 0; j < n.topicDigitalAssetMappingItems.size(); j++) {
                            if (((TopicDigitalAssetMapping) n.topicDigitalAssetMappingItems.get(j)).assetType.assetTypeName.equals("Embedded Video"))
                                contains = true;
                        }
                        if (contains)
                            newsList.add(n);
                    }
                }
                else
                    newsList.add(n);
            }
        }

        // Cache result
        CacheEntry2 cacheEntry2 = new CacheEntry2();
        // The cache entry holds the same list object, not a copy.
        cacheEntry2.items = newsList;
        // News, clinical and special-report lists are saved even when empty, which overwrites any
        // earlier cache, and their flags drop to false. Multimedia and brand lists below are saved
        // only when non-empty.
        if (resourceType == ResourceType.RESOURCE_NEWS) {
            CacheStore cacheStore = new CacheStore(getApplicationContext(), 28);
            cacheStore.savePubNewsList(cacheEntry2, ResourceType.RESOURCE_NEWS);
            isResourceNewsExists = (newsList.size() != 0);
        } else if (resourceType == ResourceType.RESOURCE_CLINICAL) {
            CacheStore cacheStore = new CacheStore(getApplicationContext(), 29);
            cacheStore.savePubNewsList(cacheEntry2, ResourceType.RESOURCE_CLINICAL);
            isResourceClinicalExists = (newsList.size() != 0);
        } else if (resourceType == ResourceType.RESOURCE_SPECIAL_REPORT) {
            CacheStore cacheStore = new CacheStore(getApplicationContext(), 30);
            cacheStore.savePubNewsList(cacheEntry2, ResourceType.RESOURCE_SPECIAL_REPORT);
            isResourceSpecialReportExists = (newsList.size() != 0);
        }
        else if (resourceType == ResourceType.RESOURCE_MULTIMEDIA) {

            // An empty multimedia response leaves the table's visibility untouched and keeps
            // whatever was cached before.
            if(newsList.size() !=0)	//Show multimedia table if available
            {
                CacheStore cacheStore = new CacheStore(getApplicationContext(), 31);
                cacheStore.savePubNewsList(cacheEntry2, ResourceType.RESOURCE_MULTIMEDIA);

                runOnUiThread(new Runnable() {
                    public void run() {
                        LinearLayout box = ((LinearLayout)findViewById(R.id.multimediaResourceTable));
                        box.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        else if (resourceType == ResourceType.RESOURCE_BRAND) {

            if(newsList.size() !=0)	//Update brand resource if available
            {
                CacheStore cacheStore = new CacheStore(getApplicationContext(), 34);
                cacheStore.savePubNewsList(cacheEntry2, ResourceType.RESOURCE_BRAND);

                runOnUiThread(new Runnable() {
                    public void run() {
                        LinearLayout box = ((LinearLayout)findViewById(R.id.brandResourceTable));
                        box.setVisibility(View.VISIBLE);
                    }
                });

                //Show banner ad
                Random randomGenerator = new Random(); //construct a new Random number generator
                // The size check above guarantees at least one item, so nextInt never gets zero.
                // For example, with three items randomInt is 0, 1 or 2.
                int randomInt = randomGenerator.nextInt(cacheEntry2.items.size());

                News n = (News) cacheEntry2.items.get(randomInt);

                // The ad key comes from the randomly picked brand item, so repeat visits can
                // request different ads.
                showBannerAdWithKey((LinearLayout)findViewById(R.id.main_layout), new AdListener() {
                    @Override
                    public void onAdLoaded() {

                        // The ad area is revealed only once an ad has actually loaded.
                        RelativeLayout box = ((RelativeLayout)findViewById(R.id.ads_layout));
                        box.setVisibility(View.VISIBLE);
                        String someText = Integer.toString(box.getHeight());
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On failure all four margins of main_layout are reset to zero. The cast
                        // requires main_layout's parent to supply FrameLayout parameters,
                        // otherwise it throws here.
                        LinearLayout frame= ((LinearLayout)findViewById(R.id.main_layout));
                        FrameLayout.LayoutParams layoutParams= (FrameLayout.LayoutParams)frame.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        frame.setLayoutParams(layoutParams);
                    }

                }, n.adsKey);
            }
        }

        // This runs after every resource type, multimedia and brand included. A true value for any
        // one of the three news-related flags is enough to show the combined table.
        if(isResourceClinicalExists || isResourceNewsExists || isResourceSpecialReportExists)
        {
            LinearLayout box = ((LinearLayout)findViewById(R.id.newsResourceTable));
            box.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches each response by request code. A null response shows a network error dialog and
     * stops there. Each case catches its own exceptions, so one bad section does not stop the
     * others. A null status reaches the outer catch as a NullPointerException and is printed.
     */
    @Override
    @SuppressWarnings("unchecked")
    public final void onResult(HashMap response, ApiRequest requestCode) {

        if (response == null) {
            dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
            return ;
        }

        try {
            String s = (String) response.get("RESPONSE_STRING");
            String httpStatusCode = (String) response.get("RESPONSE_STATUS");

            switch (requestCode) {

                case GET_PUB_RESOURCE_LIST_FOR_NEWS:

                    // The status is compared as the string "200". Any other status is ignored
                    // without a message and leaves the table as it was.
                    if (httpStatusCode.equals("200")) {
                        try{
                            loadResourceList(ResourceType.RESOURCE_NEWS, s);
                        } catch (Exception e) {
                            String k = e.getMessage();
                        }
                    }
                    break;
                case GET_PUB_RESOURCE_LIST_FOR_CLINICAL:

                    if (httpStatusCode.equals("200")) {
                        try{
                            loadResourceList(ResourceType.RESOURCE_CLINICAL, s);
                        } catch (Exception e) {
                            String k = e.getMessage();
                        }
                    }
                    break;
                case GET_PUB_RESOURCE_LIST_FOR_SPECIAL_REPORT:

                    if (httpStatusCode.equals("200")) {
                        try{
                            loadResourceList(ResourceType.RESOURCE_SPECIAL_REPORT, s);
                        } catch (Exception e) {
                            String k = e.getMessage();
                        }
                    }
                    break;
                case GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA:

                    if (httpStatusCode.equals("200")) {
                        try{
                            loadResourceList(ResourceType.RESOURCE_MULTIMEDIA, s);
                        } catch (Exception e) {
                            String k = e.getMessage();
                        }
                    }
                    break;
                case GET_BRAND_RESOURCE_LIST:

                    if (httpStatusCode.equals("200")) {
                        try{
                            loadResourceList(ResourceType.RESOURCE_BRAND, s);
                        } catch (Exception e) {
                            String k = e.getMessage();
                        }
                    }
                    break;

                case GET_GUIDELINE_REFERENCES:
                    if (httpStatusCode.equals("200")) {
                        try
                        {
                            ObjectMapper objectMapper = new ObjectMapper();
                            // This body must be a JSON object holding a "guidelineReferences"
                            // array. For example, {"guidelineReferences":[]} caches nothing and
                            // leaves the table hidden.
                            HashMap<String, Object> map = objectMapper.readValue(s, HashMap.class);

                            @SuppressWarnings({ "rawtypes" })
                            ArrayList objects = (ArrayList)map.get("guidelineReferences");

                            // A break inside the try leaves the switch, so the cache and
                            // visibility steps below are skipped.
                            if (objects== null || objects.size() == 0)
                                break;
                            CacheStore cacheStore = new CacheStore(getApplicationContext(), 35);
                            cacheStore.saveGuidelineReferences(objects);

                            isGuidelineReferenceExists = true;

                            LinearLayout box = ((LinearLayout)findViewById(R.id.guidelineReferenceTable));
                            box.setVisibility(View.VISIBLE);

                        }
                        catch (Exception e) {
                            String k = e.getMessage();
                        }
                    }
                    break;

                // The status code is not checked here. Any body that parses as a JSON array is
                // used, and any other body throws inside the try and is swallowed.
                case GET_PUB_DRC_CONFERENCE_HIGHLIGHT:
                    ObjectMapper mapper = new ObjectMapper();
                    try {
                        ArrayList objects = mapper.readValue(s, ArrayList.class);

                        ArrayList v = objects;

                        ArrayList<Conference> newsList = new ArrayList<Conference>();
                        for (int i = 0; i < v.size(); i++) {
                            Conference n = new Conference().getInstance((HashMap)v.get(i));
                            newsList.add(n);
                        }

                        // Conference highlights are cached, flagged and shown only when at least
                        // one item was parsed.
                        if (newsList.size() > 0)
                        {
                            CacheStore cacheStore = new CacheStore(getApplicationContext(), 32);
                            CacheEntry cacheEntry = new CacheEntry();
                            cacheEntry.items = newsList;
                            cacheStore.savePubConferenceList(cacheEntry, PubListType.PUB_DRCCONFERENCE_HIGHLIGHT);
                            isDRCConferenceHighlightExists = true;

                            LinearLayout box = ((LinearLayout)findViewById(R.id.conferenceHighlightsTable));
                            box.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        String k = e.getMessage();
                    }
                    break;

                default:
                    break;
            }

            String temp = "isResourceNewsExists: " + isResourceNewsExists;
            temp = "isResourceClinicalExists: " + isResourceClinicalExists;
            temp = "isResourceSpecialReportExists: " + isResourceSpecialReportExists;
            temp = "isBrandResourceExists: " + isBrandResourceExists;
            temp = "isResourceMultimediaExists: " + isResourceMultimediaExists;
            temp = "isDiseaseResourceExists: " + isDiseaseResourceExists;
            temp = "isGuidelineReferenceExists: " + isGuidelineReferenceExists;
            temp = "isDRCConferenceHighlightExist: " + isDRCConferenceHighlightExists;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Lays out the screen on every call, but wires listeners and starts loading only when first is
     * true. A fresh launch has no saved state, so it always resets first to true and takes the
     * full path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null)
            first = true;

        setContentView(R.layout.disease_portal_layout);

        //Retrieve disease resource

        Intent intent = getIntent();


        // When the extra is missing this is null, and the calls below that read its fields will
        // throw.
        diseaseResource = (DiseaseResource) intent.getSerializableExtra("disease_resource");

        if(first)
        {

            ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
            DiseasePortalBackAction iconHomeIndication = new DiseasePortalBackAction(this);
            actionBar.setHomeAction(iconHomeIndication);

            actionMenu = new DiseasePortalBookmarkAction(this);
            actionBar.addAction(actionMenu);

            actionBar.setTitle(diseaseResource.portalTitle);


            TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
            tvTitle.setText(diseaseResource.diseaseName);


            LinearLayout treatmentGuidelineTable = (LinearLayout)findViewById(R.id.diseaseResourceTable);
            treatmentGuidelineTable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DiseasePortalActivity.this.getApplicationContext(), DiseaseResourceActivity.class);
                    intent.putExtra("disease_resource", diseaseResource);
                    startActivity(intent);
                }
            });

            // The treatment-guideline table appears only when a summary exists, because
            // DiseaseResourceActivity puts that summary straight into its page.
            if (diseaseResource != null && diseaseResource.summary != null) {
                treatmentGuidelineTable.setVisibility(View.VISIBLE);
            }



            LinearLayout drugInfoTable = (LinearLayout)findViewById(R.id.drugInfoTable);

            drugInfoTable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent drugIntent = new Intent(DiseasePortalActivity.this.getApplicationContext(), DrugSearchDRCActivity.class);
                    drugIntent.putExtra("diseaseId", diseaseResource.diseaseId);
                    drugIntent.putExtra("specialtyId", diseaseResource.specialtyId);
                    drugIntent.putExtra("caller", "DiseasePortal");
                    drugIntent.putExtra("name", diseaseResource.diseaseName);
                    startActivity(drugIntent);
                }
            });



            LinearLayout guidelineReferenceTable = (LinearLayout)findViewById(R.id.guidelineReferenceTable);

            guidelineReferenceTable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DiseasePortalActivity.this.getApplicationContext(), GuidelineReferenceActivity.class);
                    intent.putExtra("diseaseId", diseaseResource.diseaseId);
                    intent.putExtra("specialtyId", diseaseResource.specialtyId);
                    intent.putExtra("name", diseaseResource.diseaseName);
                    startActivity(intent);
                }
            });

            LinearLayout multimediaResourceTable = (LinearLayout)findViewById(R.id.multimediaResourceTable);

            multimediaResourceTable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DiseasePortalActivity.this.getApplicationContext(), PubResourceMultimediaListActivity.class);
                    intent.putExtra("id", diseaseResource.diseaseId);
                    intent.putExtra(AbstractActivity.ENTITY_TYPE_KEY, ContentType.TREATMENT_GUIDELINE);
                    intent.putExtra("caller", "DiseasePortal");
                    intent.putExtra("name", diseaseResource.diseaseName);
                    startActivity(intent);
                }
            });

            // The flags are read when the table is clicked, not when the listener is created, so
            // the next screen gets whatever the loads have set so far.
            LinearLayout newsResourceTable = (LinearLayout)findViewById(R.id.newsResourceTable);
            newsResourceTable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DiseasePortalActivity.this.getApplicationContext(), PubResourceMainLayout.class);
                    intent.putExtra("diseaseId", diseaseResource.diseaseId);
                    intent.putExtra("isResourceClinicalExists", isResourceClinicalExists);
                    intent.putExtra("isResourceNewsExists", isResourceNewsExists);
                    // The special-report flag is always passed as false here, whatever the load
                    // set it to.
                    intent.putExtra("isResourceSpecialReportExists", false);
                    intent.putExtra(AbstractActivity.ENTITY_TYPE_KEY, ContentType.TREATMENT_GUIDELINE);
                    intent.putExtra("name", diseaseResource.diseaseName);
                    intent.putExtra("caller", "DiseasePortal");
                    startActivity(intent);
                }
            });

            LinearLayout conferenceHighlightsTable = (LinearLayout)findViewById(R.id.conferenceHighlightsTable);

            conferenceHighlightsTable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DiseasePortalActivity.this.getApplicationContext(), PubDRCConferenceHighlightActivity.class);
                    intent.putExtra("diseaseId", diseaseResource.diseaseId);
                    intent.putExtra("name", diseaseResource.diseaseName);
                    startActivity(intent);
                }
            });

            LinearLayout brandResourceTable = (LinearLayout)findViewById(R.id.brandResourceTable);

            brandResourceTable.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DiseasePortalActivity.this.getApplicationContext(), BrandResourceListActivity.class);
                    intent.putExtra("id", diseaseResource.diseaseId);
                    intent.putExtra("caller", "DiseasePortal");
                    intent.putExtra("name", diseaseResource.diseaseName);
                    startActivity(intent);
                }
            });

            // The loads are posted one second later on the main-thread handler, not started
            // inline.
            handler.postDelayed(loadTask, 1000);

            // The view is recorded in analytics only when the caller extra is exactly
            // "DiseaseResourceListBySpecialty".
            String caller = getIntent().getStringExtra("caller");
            if (caller != null) {
                if (caller.equals("DiseaseResourceListBySpecialty"))
                    localeHelper.trackProperty(getApplication(),  "Disease Resource Center",
                            "DRC Portal", diseaseResource.diseaseName, PropKey.PROP_23, 2);
            }
        }
    }
}
