/*
 * Builds a tabbed special-reports screen whose tabs are added only after a network reply arrives.
 * onCreate sets up the action bar and a TabHost driven by a LocalActivityManager, reads two
 * refresh flags from the launching intent, and, when connected, shows a progress dialog and starts
 * a NewsListTask that answers through onResult. On a 200 or 404 reply onResult parses the JSON
 * article list, adds a special-reports tab only when at least one article was built, and then adds
 * a conference-report tab. Each tab's activity gets its refresh flag as an extra, and the
 * lifecycle overrides pass pause, resume, stop and destroy on to the LocalActivityManager so the
 * tab activities follow this one.
 */
package com.priratec.mimsconsult;

import android.app.LocalActivityManager;
import android.app.ProgressDialog;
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

import com.google.android.gms.ads.AdListener;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.NewsListTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class SpecialReportMainLayout extends AbstractActivity 
	implements TaskCallback{
	/**
	 * Stays null until onCreate calls findViewById, so addTab must not run before onCreate.
	 */
	TabHost tabHost=null;
	private ProgressDialog progressDialog;
	private ActionBar actionBar;
	/**
	 * Both refresh flags come from the launching intent in onCreate and are handed on to the
	 * matching tab activity when its tab is built.
	 */
	private boolean refreshConference;
	private boolean refreshIndustryHighlight;
	/**
	 * Runs the activities shown inside the tabs; it gets no lifecycle events by itself, so the
	 * overrides at the end of the class dispatch each one.
	 */
	private LocalActivityManager localActivityManager;
	
	/**
	 * Inflates a custom indicator for each tab. An empty label hides the text and divider panels
	 * and paints the indicator white. The label also serves as the tab's tag, so two tabs with the
	 * same label would share a tag.
	 */
	private void addTab(String labelId, Intent intent) 
	{
	    View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_item_underline, null);
	    TextView title = (TextView) tabIndicator.findViewById(R.id.tabsText);
	    title.setText(labelId);
	    
	    RelativeLayout layout = (RelativeLayout)tabIndicator.findViewById(R.id.tabsLayout);
	    layout.setVisibility(View.VISIBLE);
	    if(labelId.equals("")){
		    LinearLayout textBox = (LinearLayout)tabIndicator.findViewById(R.id.textPanel);
		    textBox.setVisibility(View.GONE);
		    
		    RelativeLayout divider = (RelativeLayout)tabIndicator.findViewById(R.id.dividerPanel);
		    divider.setVisibility(View.GONE);
		    
		    layout.setBackgroundColor(Color.WHITE);
	    }
	    
	    View leftDivider = (View)tabIndicator.findViewById(R.id.leftDivider);
	   
	    // The child count is zero only before the first tab is added, so only the leftmost tab
	    // hides its left divider.
	    if(tabHost.getTabWidget().getChildCount()==0){
	    	leftDivider.setVisibility(View.INVISIBLE);
	    }
	    
	    TabHost.TabSpec tabSpec = tabHost.newTabSpec(labelId);
	    tabSpec.setIndicator(tabIndicator);
	    tabSpec.setContent(intent);
	    tabHost.addTab(tabSpec);
	}
	@Override
	public final void onResult(final HashMap response, ApiRequest requestType) {
		if(response==null){
    		if(progressDialog !=null){
    			progressDialog.dismiss();
    		}
    		dialogHelper.showAlertDialog(SpecialReportMainLayout.this, 
    				getString(R.string.str_request_error), 
    				getString(R.string.str_network_error_long_desc), false);
    	} else {
		    try {
				final String jString = (String)response.get("RESPONSE_STRING");
				final String statusCode = (String)response.get("RESPONSE_STATUS");
				
				switch (requestType) {
				
				case LOGIN:
					// A LOGIN reply with 200 or 404 does nothing here; any other status shows the
					// error dialog and closes the progress dialog.
					if (statusCode.equalsIgnoreCase("200") || statusCode.equalsIgnoreCase("404")){
					
					} else  {
						ErrorDialogHelper.showErrorDialog(SpecialReportMainLayout.this, 
								statusCode, 1);
						progressDialog.dismiss();
					}
					
					break;
					
				case GET_ALL_NEWS_SPECIAL_REPORTS:
					
					// A 404 is handled like a 200. If its body does not parse as a JSON array, no
					// article is built and only the conference tab appears.
					if (statusCode.equalsIgnoreCase("200") || statusCode.equalsIgnoreCase("404")){
						
						ArrayList<HashMap> articleArray=null;
						ObjectMapper mapper = new ObjectMapper(); 
						try{
							// If parsing fails, articleArray stays null and the loop below adds
							// no article.
							articleArray = mapper.readValue(jString,ArrayList.class);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						ArrayList<News> readyArticles = new ArrayList<News>();
						
							for (int index=0; articleArray != null && index < articleArray.size(); index++) {
								News article = new News().getInstance(articleArray.get(index));
								readyArticles.add(article);
							}
						
						// The tab order follows the reply: with three parsed articles the
						// special-reports tab comes first and the conference tab second; with
						// none, the conference tab is the only tab.
						if(readyArticles.size()>0){
							Intent intent = new Intent().setClass(SpecialReportMainLayout.this, PubIndustryHighlightListActivity.class);
							intent.putExtra("NEWS_TYPE", ResourceType.INDUSTRY_HIGHLIGHT.toString());
							intent.putExtra("KEY_REFRESH", refreshIndustryHighlight);
							
							TextView tab1 = new TextView(this);
							
							addTab(getString(R.string.str_special_reports), intent);
						}
						
						Intent intent = new Intent().setClass(this, PubConferenceListActivity.class);
						intent.putExtra(PubConferenceListActivity.refreshKey,refreshConference);
						
						TextView tab2 = new TextView(this);
						addTab(getString(R.string.special_report_conference_report), intent);
						
						
					} else {
						ErrorDialogHelper.showErrorDialog(SpecialReportMainLayout.this, 
		    					statusCode, 3);
					}
					
					// Both status branches of this case reach this step, so the dialog closes
					// whether tabs were added or an error was shown.
					if(progressDialog !=null){
	        			progressDialog.dismiss();
	        		}
					
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}       
    	}
    }
	 
	 /**
	  * Only sets the slide animation: content enters from the right on restore and from the left
	  * on save.
	  */
	 @Override
		protected final void restoreState() {
			this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			
		}

		@Override
		protected final void saveState() {
			
			this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

	@Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
       
    }

	/**
	 * The order matters: the LocalActivityManager must receive dispatchCreate and be passed to
	 * tabHost.setup before any tab with intent content is added, because a TabHost set up without
	 * a manager cannot host activity tabs.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_report_main_layout);
		
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);
		
		actionBar = (ActionBar)this.findViewById(R.id.actionbar);
		actionBar.setTitle(this.getString(R.string.str_special_reports));
		actionBar.setHomeAction(new SpecialReportBackAction(this));
		
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
	    tabHost.setup(localActivityManager); 
	    
	    tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		 
		 refreshConference = getIntent().getBooleanExtra("KEY_REFRESH_CONFERENCE_REPORT", false);
		 refreshIndustryHighlight = getIntent().getBooleanExtra("KEY_REFRESH_INDUSTRY_HIGHLIGHT", false);
		 
		 userPrefs = new AppPreferences(getApplicationContext());
		 ArticleInfo userInfo = userPrefs.getUserInfo();
		 connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);
		 
			// Tabs are requested only when isConnected() is true. Otherwise just the alert shows and the tab
			// host stays empty.
			if (connectionDetector.isConnected()) {
				
				progressDialog = new ProgressDialog(this);
        		progressDialog.setMessage(this.getString(R.string.str_loading_recent_articles));
        		progressDialog.setIndeterminate(false);
        		progressDialog.show();
				
				NewsListTask articleListTask = new NewsListTask(SpecialReportMainLayout.this,
        				ApiRequest.GET_ALL_NEWS_SPECIAL_REPORTS);
				// Sends the stored user's title and author, followed by fixed request values.
				articleListTask.execute(new String[] {userInfo.title,
					userInfo.author, "v1", "MIMS Publication", "20"});
				
				// If the ad fails, the tab host's margins are set to zero so it takes back the
				// space held for the ad; if it loads, the ads layout is made visible.
				showBannerAd(tabHost, new AdListener(){
					public void onAdFailedToLoad(int errorCode) {
						RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)tabHost.getLayoutParams();
						rp.setMargins(0, 0, 0, 0);
						tabHost.setLayoutParams(rp);
					}
					public void onAdLoaded(){
						((RelativeLayout)findViewById(R.id.ads_layout)).setVisibility(View.VISIBLE);
					}
				});
				
			} else {
				dialogHelper.showAlertDialog(this, getString(R.string.str_network_error), 
		    			getString(R.string.str_network_error_long_desc), false);
			}
	   
	}
	
	/**
	 * isFinishing tells the manager whether the tab activities are being finished along with this
	 * one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		localActivityManager.dispatchPause(isFinishing());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localActivityManager.dispatchDestroy(isFinishing());
	}
}
