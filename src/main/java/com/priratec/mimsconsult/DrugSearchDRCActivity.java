/*
 * Configures BaseDrugSearch to list drugs for a disease and a specialty passed as extras rather
 * than for typed text. It hides the search bar and turns off ads, not-found results, internal
 * search and the innovator display. onScreenReady hides activityRoot, while isInnovatorVisible
 * makes it visible again. The final visibility therefore depends on which of the two the base
 * class calls last.
 */
package com.priratec.mimsconsult;

import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.LinearLayoutThatDetectsSoftKeyboard;

public class DrugSearchDRCActivity extends BaseDrugSearch {
	/**
	 * Read once in onScreenReady and reused by the load-more listener for every later page.
	 */
	String diseaseId, specialtyId;

	@Override
	protected final void saveAdIndex() {
		localeHelper.trackProperty(getApplication(), "Drug Search", "Search List", null, PropKey.NONE, 2);				
	}
	
	@Override
	protected final void loadAdsPage() {
		this.screenId = 2;
	}

	@Override
	protected final void onScreenReady() {		
		// Reset so that each time the screen is set up, the listing starts at page 1.
		pageNumber = 1;	
		searchBar.setVisibility( View.INVISIBLE );
        
        diseaseId = getIntent().getStringExtra("diseaseId");
		specialtyId = getIntent().getStringExtra("specialtyId");        
        
        ActionBar actionBar = (ActionBar) findViewById( R.id.actionbar );
        actionBar.setTitle(R.string.str_drugs);        
        actionBar.setVisibility(View.VISIBLE);
        
        
        // The search starts before activityRoot is hidden.
        searchByKey(diseaseId, specialtyId);
        LinearLayoutThatDetectsSoftKeyboard ll = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.activityRoot);
        ll.setVisibility(View.GONE);
	}
	
	@Override
	protected final boolean isNotFoundAllowed() {
		return false;
	}
	
	@Override
	protected final boolean isInnovatorVisible() {
		LinearLayoutThatDetectsSoftKeyboard ll = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.activityRoot);
        ll.setVisibility(View.VISIBLE);
		return false;
	}		
	
	@Override
	protected final boolean isInternalSearch() {
		return false;
	}
	
	@Override
	protected final boolean isAdsEnabled() {
		return false;
	}
	
	@Override
	protected final View.OnClickListener createLoadMoreListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {										
				// The page advances first, then searchByKey repeats with the same two ids, so the
				// second page follows the first.
				pageNumber++;
				String loadingMessage = getString(R.string.str_load_more) + " ...";				
				searchByKey(diseaseId, specialtyId);				
			}
		};
	}				
	
}
