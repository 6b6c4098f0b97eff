/*
 * Configures BaseDrugSearch for the general drug search screen. It uses screen id 1 and puts a
 * search action in the action bar. Its flags allow not-found results, the innovator display,
 * internal search and ads. Load more pages forward through the same search term.
 */
package com.priratec.mimsconsult;

import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.utils.ActionBar;

public class DrugSearchActivity extends BaseDrugSearch {		

	@Override
	protected final void saveAdIndex() {
		// Here saveAdIndex only sends the analytics event.
		localeHelper.trackProperty(getApplication(), "Drug Search", "Search List", null, PropKey.NONE, 2);						
	}
		
	@Override
	protected final void loadAdsPage() {
		this.screenId = 1;
	}

	@Override
	protected final void onScreenReady() {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle( R.string.drugs_title );        
        actionBar.setSearchAction( new SearchAction( this ) );							
	}
	
	@Override
	protected final boolean isNotFoundAllowed() {
		return true;
	}
	
	@Override
	protected final boolean isInnovatorVisible() {
		return true;
	}
	
	@Override
	protected final boolean isInternalSearch() {
		return true;
	}
	
	@Override
	protected final boolean isAdsEnabled() {
		return true;
	}
	
	@Override
	protected final View.OnClickListener createLoadMoreListener() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The page advances before the rerun, so the first tap after page 1 asks for page
				// 2 with the unchanged currentSearchTerm.
				pageNumber++;
				String loadingMessage = getString(R.string.str_load_more) + " ...";				
				search(currentSearchTerm);				
			}
		};
	}
		
}
