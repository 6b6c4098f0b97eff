/*
 * Shows the test layout and adds nothing to the base activity.
 */
package com.priratec.mimsconsult;

import android.os.Bundle;

import cn.mimsconsult.mims.com.R;

public class TestActivity extends AbstractActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test);
	}
}
