/*
 * Opens the calculator's info page in DisplayWebPageActivity. The URL points to an HTML file under
 * the app's bundled calculators/info_htmls assets, and the calculator name is passed as the page
 * title.
 */
package com.priratec.mimsconsult;

import android.content.Intent;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class CalculatorInfoAction extends IndexedAction {

    private CalculatorActivity activity;

    public CalculatorInfoAction(CalculatorActivity activity) {
            super(R.drawable.info_icon);
            this.activity = activity;
    }

    @Override
    public void execute2() {
            // With no infoFile set, executing does nothing.
            if (activity.infoFile != null) {
                    Intent intent = new Intent(activity.getApplicationContext(), DisplayWebPageActivity.class);
                    intent.putExtra("page_url", "file:///android_asset/calculators/info_htmls/" + activity.infoFile);
                    intent.putExtra("TITLE", activity.calcName);
                    activity.startActivity(intent);
            }
    }

}
