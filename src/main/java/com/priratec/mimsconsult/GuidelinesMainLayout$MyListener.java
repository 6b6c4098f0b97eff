package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Hides or shows the owning layout's action bar for the matching broadcast; other actions are
 * ignored.
 */
public class GuidelinesMainLayout$MyListener extends BroadcastReceiver
{
	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals(
				"com.priratec.mimsconsult.actionbar.hide")) {
			layout.actionBar.setVisibility(View.GONE);
		}
		else if (intent.getAction().equals(
				"com.priratec.mimsconsult.actionbar.show")) {
			layout.actionBar.setVisibility(View.VISIBLE);
		}
	}

	private GuidelinesMainLayout layout;

	/**
	 * Keeps the layout whose action bar it toggles.
	 */
	protected GuidelinesMainLayout$MyListener(GuidelinesMainLayout guidelinesmainlayout){
		super();
		layout = guidelinesmainlayout;
	}
}
