/*
 * Font-size slider listener: it remembers the slider position while the user drags and, on
 * release, turns it into a text size between the activity's bounds. It then sends that size to
 * every WebView and saves both the size and the position.
 */
package com.priratec.mimsconsult;

import android.widget.SeekBar;

import com.priratec.mimsconsult.utils.AppPreferences;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private PubAbstractTopicDetailActivity activity;
	private int progress;
	
	SeekBarListener(PubAbstractTopicDetailActivity activity)
 	{
 		this.activity = activity;
 		this.progress = 0;
 	}

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		this.progress = progress;
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
		AppPreferences prefs = new AppPreferences(activity.getApplicationContext());

		// Example: progress 50 gives 16 + 50*12/100 = 22, so the offset 6 is sent and saved.
		int i = activity.minTextSize + this.progress * (activity.maxTextSize - activity.minTextSize) / 100;

		for(int j=0; j<activity.webViews.size(); j++){
			((TopicHtml5WebView2)activity.webViews.get(j)).loadUrl("javascript:setSize(" + Integer.toString(i - activity.minTextSize) + ");init();");
		}

		prefs.saveFontSize(i-activity.minTextSize);
		prefs.saveSeekBarValue(progress);
	}
}
