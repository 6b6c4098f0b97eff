/*
 * Base for tabbed bookmark and history screens. It builds each tab with a title and badge chosen
 * by a key, shows or hides badge counts, and computes the list of enabled categories, dropping
 * industry highlights when none are cached.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.readystatesoftware.BadgeView_Bookmark;

import java.util.ArrayList;

public class BaseBookmarkHistory extends AbstractActivity{
	protected int selectedTab=0;
	//--Badge views shown on the tab titles.
	BadgeView_Bookmark drugsBadge, calcsBadge, guidelinesBadge, diseasePortalBadge, newsBadge,industryHighlightBadge,conferenceReportBadge;
	BadgeView_Bookmark diseaseFocusBadge, medicalEventBadge;
	protected CacheStore appDatabase2;
	/**
	 * Rebuilt from scratch on every loadEnabledCategories call.
	 */
	ArrayList enabledCategories=new ArrayList();

	//Indices of the tabs
	protected int drugTabIndex;
	protected int calcTabIndex;
	protected int newsTabIndex;
	protected int diseaseFocusTabIndex;
	protected int guidelineTabIndex;
	protected int diseasePortalTabIndex;
	protected int industryTabIndex;
	protected int conferenceTabIndex;

	/**
	 * Starts with nine categories in a fixed order. The industry highlight category is removed
	 * only when the cache returns null; an empty non-null result keeps it.
	 */
	public final void loadEnabledCategories() {
		enabledCategories=new ArrayList();
		enabledCategories.add(NewsCategory.DRUG);
		enabledCategories.add(NewsCategory.CALC);
		enabledCategories.add(NewsCategory.NEWS);
		enabledCategories.add(NewsCategory.DISEASE_FOCUS);
		enabledCategories.add(NewsCategory.GUIDELINE);
		enabledCategories.add(NewsCategory.DISEASE_PORTAL);
		enabledCategories.add(NewsCategory.CONFERENCE_REPORT);
		enabledCategories.add(NewsCategory.INDUSTRY_HIGHLIGHT);
		enabledCategories.add(NewsCategory.MEDICAL_EVENTS);

		appDatabase2 = new CacheStore(getApplicationContext(), 16);
		appDatabase2.getMultimediaItems();
		appDatabase2 = new CacheStore(getApplicationContext(), 10);

		if(appDatabase2.getPubNewsList(ResourceType.INDUSTRY_HIGHLIGHT)==null){
			enabledCategories.remove(NewsCategory.INDUSTRY_HIGHLIGHT);
		}

	}
	
	
	/**
	 * A value of 0 hides the badge; any other value shows it with that number as text. show() runs
	 * first, so a zero badge is shown and then hidden.
	 */
	protected final void updateBadge(BadgeView_Bookmark badge,int value) {
		//--Define the Badge attributes.
		badge.setTextSize(16);
		badge.setBadgeBackgroundColor(Color.RED);
		badge.show();
		
		if(value==0){
			badge.setVisibility(View.GONE);
		}else{
			badge.setVisibility(View.VISIBLE);
			badge.setText(Integer.toString((int)value));
		}
	}

	/**
	 * Method that adds a tab while the dynamic tab addition
	 * @param tag Passing Tab name
	 * @param label Passing in Label
	 * @param intent Intent to be fired on Click
	 * @param tabHost TabHost Passed from the activity
	 */
	protected final void addTab(final String tag, final int label, Intent intent, 
			TabHost tabHost,String breadcrum) {
		TabSpec spec;

		Context context = tabHost.getContext();
		View tabContents = LayoutInflater.from(context).inflate(R.layout.tab_item,
				null);

		// Setting the Layout to the Tab
		TextView tabText = (TextView) tabContents.findViewById(R.id.tabTitle);
		if (breadcrum.equals("KEY_DRUGS")){
			tabText.setText(R.string.str_drugs);
			drugsBadge = new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_CALCS")){
			tabText.setText(R.string.calculators_title);
			calcsBadge = new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_NEWS")){
			tabText.setText(R.string.news_cme_title);
			newsBadge = new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_VIDEOS")){
			tabText.setText(R.string.str_multimedia);
			new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_GUIDELINES")){
			tabText.setText(R.string.guideline_title);
			guidelinesBadge = new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_DISEASE_PORTAL")){
			tabText.setText(R.string.str_disease_resources);
			diseasePortalBadge = new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_INDUSTRY_HIGHLIGHT")){
			tabText.setText(R.string.str_special_reports);
			industryHighlightBadge = new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_CONFERENCE_REPORT")){
			tabText.setText(R.string.special_report_conference_report);
			conferenceReportBadge = new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_DISEASE_FOCUS")){
			tabText.setText(R.string.str_multimedia);
			diseaseFocusBadge = new BadgeView_Bookmark(context, tabText);
		}
		else if (breadcrum.equals("KEY_MEDICAL_EVENT")){
			tabText.setText(R.string.str_events);
			medicalEventBadge = new BadgeView_Bookmark(context, tabText);
		}

		// The inflated view becomes the tab indicator, and the intent becomes the tab's content.
		spec = tabHost.newTabSpec(tag).setIndicator(tabContents).setContent(intent);
		tabHost.addTab(spec);
	}
	
}
