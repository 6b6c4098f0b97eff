package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;

/**
 * The walkthrough's Skip button: it ends the walkthrough and opens the login screen.
 */
final class WalkthroughDisplayActivity$1 implements View.OnClickListener {

	private WalkthroughDisplayActivity activity;

	WalkthroughDisplayActivity$1(WalkthroughDisplayActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
		activity.finish();
	}
}
