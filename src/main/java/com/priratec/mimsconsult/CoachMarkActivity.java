package com.priratec.mimsconsult;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import cn.mimsconsult.mims.com.R;

public class CoachMarkActivity extends AbstractActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.coachmark_layout);

		LinearLayout rl = (LinearLayout) findViewById(R.id.main_layout);
		// A tap anywhere on the coach mark layout dismisses it by moving to the next activity.
		rl.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startNextActivity();
			}
		});
	}

	/**
	 * The coach mark lies over the monograph that started it: closing it shows that screen again.
	 */
	private void startNextActivity() {
		finish();
	}
}
