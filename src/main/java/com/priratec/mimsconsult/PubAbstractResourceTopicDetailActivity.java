/*
 * Base for resource topic detail screens: reads its content type from the launching intent and
 * sets slide transitions when state is restored or saved.
 */
package com.priratec.mimsconsult;

import android.os.Bundle;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.services.ContentType;
import com.priratec.mimsconsult.services.PubResourceListTask;

public abstract class PubAbstractResourceTopicDetailActivity extends PubAbstractTopicDetailActivity {

	PubResourceListTask resourceLoader;
	ContentType resourceData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		resourceData = (ContentType)getIntent().getSerializableExtra(ENTITY_TYPE_KEY);
		// Both fields are assigned before super.onCreate, so they are already set when the
		// parent's onCreate runs.
		refreshListeners = false;
		super.onCreate(savedInstanceState);

	}

	@Override
	public void restoreState() {

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void saveState() {

		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	
}
