/*
 * Shows a four-page image walkthrough in a ViewPager with a circle indicator. Back is ignored, so
 * the only exit is the Skip button, which opens LoginActivity and finishes this screen. setupPages
 * fills pageImages with drawable ids, then a WalkthroughPagerAdapter is built from that list.
 * buildPages is called on it before it is set on the pager. A configuration change repeats the
 * same build steps with a new list and a new adapter.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import cn.mimsconsult.mims.com.R;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class WalkthroughDisplayActivity extends AbstractActivity {
	private Button skipButton;
	private PageIndicator indicator;
	private ArrayList pageImages;
	private ViewPager pager;
	private WalkthroughPagerAdapter adapter;
	
	/**
	 * Always creates a new list, so repeated calls from onConfigurationChanged never leave
	 * duplicate pages.
	 */
	private void setupPages()
	{
		pageImages = new ArrayList();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels,
        	w = displaymetrics.widthPixels;
        float density = displaymetrics.density;
        
        Math.min(w/density, h/density);
            
		// The page order in the pager follows the order of these four adds.
		pageImages.add(R.drawable.walkthrough_1_cn);
		pageImages.add(R.drawable.walkthrough_2_cn);
		pageImages.add(R.drawable.walkthrough_3_cn);
		pageImages.add(R.drawable.walkthrough_4_cn);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walktrhough_display_layout);
		
		setupPages();
		
		pager = (ViewPager) findViewById(R.id.pager);
		// pageImages must already be filled by setupPages, because the adapter is built from that
		// list.
		adapter = new WalkthroughPagerAdapter(WalkthroughDisplayActivity.this, getApplicationContext(),pageImages);
		adapter.buildPages();
		pager.setAdapter(adapter);
		
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// The indicator follows the pager, so it has to be bound after the adapter is set.
		indicator.setViewPager(pager);

		skipButton = (Button) findViewById(R.id.btnSkip);
		skipButton.setOnClickListener(new SkipClickListener(this));
	}
	
	/**
	 * Left empty so the back key does nothing, and the user can leave only through Skip.
	 */
	@Override
	public void onBackPressed()
	{
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    
	    setupPages();
	    
	    // Rebuilds and reattaches the adapter in the same order as onCreate, with buildPages
	    // before setAdapter.
	    adapter = new WalkthroughPagerAdapter(WalkthroughDisplayActivity.this, getApplicationContext(),pageImages);
		adapter.buildPages();
		pager.setAdapter(adapter);
	}

	/**
	 * The walkthrough's Skip button: it ends the walkthrough and opens the login screen.
	 */
	static final class SkipClickListener implements View.OnClickListener {

		private WalkthroughDisplayActivity activity;

		SkipClickListener(WalkthroughDisplayActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View view) {
			activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
			// Finishing removes the walkthrough from the back stack, so pressing back on the login
			// screen does not return here.
			activity.finish();
		}
	}
}
