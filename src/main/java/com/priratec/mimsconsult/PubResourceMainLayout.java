/*
 * Shows a tab bar in which each tab runs a separate list activity embedded in this screen.
 * onCreate reads the content id, entity type, caller and name from the launching intent. For each
 * of three boolean extras that is true, it adds a tab whose intent carries those same values, in
 * the order special reports, news, clinical. A LocalActivityManager that onCreate creates and
 * hands to the TabHost hosts the embedded activities. The lifecycle overrides forward pause,
 * resume, stop and destroy to it, so they rely on onCreate having run first.
 */
package com.priratec.mimsconsult;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ContentType;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;

import java.util.HashMap;

public class PubResourceMainLayout extends AbstractResourceCentreActivity implements TaskCallback {
    private ContentType resourceInfo;

    private String caller;
    private String name;

    private ActionBar actionBar;

    /**
     * Built in onCreate in non-single mode, so the activity of every tab can stay alive at once
     * rather than only the current one.
     */
    private LocalActivityManager activityManager;

    /**
     * Assigned in onCreate; addTab reads its context and widget child count, so tabs can only be
     * added after that assignment and setup.
     */
    TabHost tabHost = null;

    @Override
    protected final void slideOutAnimation() {
        // Back-style transition: the incoming screen enters from the left while this one leaves to
        // the right; slideInAnimation below is the mirror image.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected final void slideInAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing isFinishing tells the manager whether the embedded activities end with the host
        // or are only paused.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.dispatchDestroy(isFinishing());
    }
    
    /**
     * Builds a custom indicator from tab_item_underline and registers a tab whose content is the
     * activity started by launchingIntent, with tabName also used as the tab tag.
     */
    private void addTab(String tabName, Intent launchingIntent) {
    	View view = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_item_underline, null);
    	TextView tabsText = (TextView) view.findViewById(R.id.tabsText);
    	tabsText.setText(tabName);
    	
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.tabsLayout);
        layout.setVisibility(View.VISIBLE);
        
        // An empty name yields a blank white indicator: the text and divider panels are set to
        // GONE rather than INVISIBLE, so they take no space.
        if (tabName.equals("")) {
	        LinearLayout textPanel = (LinearLayout) view.findViewById(R.id.textPanel);
	        textPanel.setVisibility(View.GONE);
	        
	        RelativeLayout dividerPanel = (RelativeLayout) view.findViewById(R.id.dividerPanel);
	        dividerPanel.setVisibility(View.GONE);
	
	        layout.setBackgroundColor(Color.WHITE);
        }
        
        View leftDivider = (View) view.findViewById(R.id.leftDivider);
        
        // The first tab added has no tab before it, so its left divider is hidden but keeps its
        // space; every later tab shows the divider between itself and its neighbour.
        if(tabHost.getTabWidget().getChildCount() == 0) {
        	leftDivider.setVisibility(View.INVISIBLE);
        }

        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName).setIndicator(view).setContent(launchingIntent);

        // runOnUiThread runs the addition at once when already on the UI thread, as in onCreate,
        // and queues it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tabHost.addTab(tabSpec);
            }
        });
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.guidelines_main_layout);

    	activityManager = new LocalActivityManager(this, false);
    	activityManager.dispatchCreate(savedInstanceState);

        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.str_news_cme);
        actionBar.setHomeAction(new ResourceMainBackAction(this));

    	tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // The TabHost needs this manager before any tab with Intent content is added; without
        // setup(activityManager), adding such a tab fails.
        tabHost.setup(activityManager);

    	// A diseaseId extra takes precedence over id; if neither is present, null is forwarded to
    	// every tab.
    	String id = getIntent().getStringExtra("diseaseId");
    	if(id == null) {
    		id = getIntent().getStringExtra("id");
    	}

        resourceInfo = (ContentType) getIntent().getSerializableExtra(ENTITY_TYPE_KEY);
    	
    	caller = getIntent().getStringExtra("caller");
    	name = getIntent().getStringExtra("name");
    	
    	// A missing flag reads as false and gives no tab. With only the news and clinical flags
    	// set, news becomes the first tab and hides its left divider.
    	isResourceSpecialReportExists = getIntent().getBooleanExtra("isResourceSpecialReportExists", false);
        if (isResourceSpecialReportExists) {
        	Intent intent = new Intent().setClass(this, PubResourceSpecialReportListActivity.class);
        	String tabName = getString(R.string.str_special_reports);
            intent.putExtra("id", id);
            intent.putExtra(ENTITY_TYPE_KEY, resourceInfo);
            intent.putExtra("caller", caller);
            intent.putExtra("name", name);
            TextView rightPanel = new TextView(this);
            addTab(tabName, intent);
        }

        isResourceNewsExists = getIntent().getBooleanExtra("isResourceNewsExists", false);
        if (isResourceNewsExists) {
        	Intent intent = new Intent().setClass(this, PubResourceNewsListActivity.class);
        	String tabName = getString(R.string.str_resource_news_title);
            intent.putExtra("id", id);
            intent.putExtra(ENTITY_TYPE_KEY, resourceInfo);
            intent.putExtra("caller", caller);
            intent.putExtra("name", name);
            TextView rightPanel = new TextView(this);
            addTab(tabName, intent);
        }
        
        isResourceClinicalExists = getIntent().getBooleanExtra("isResourceClinicalExists", false);
        if (isResourceClinicalExists) {
        	Intent intent = new Intent().setClass(this, PubResourceClinicalListActivity.class);
        	String tabName = getString(R.string.str_clinical_resource_title);

            intent.putExtra("id", id);
            intent.putExtra(ENTITY_TYPE_KEY, resourceInfo);
            intent.putExtra("caller", caller);
            intent.putExtra("name", name);
            
            TextView rightPanel = new TextView(this);
            addTab(tabName, intent);
        }
	}

    @Override
    public final void onResult(HashMap responseValues, ApiRequest taskRequestType) {
        if (responseValues == null) {
            dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
        } else {
            try {
                responseValues.get("RESPONSE_STRING");
                responseValues.get("RESPONSE_STATUS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
