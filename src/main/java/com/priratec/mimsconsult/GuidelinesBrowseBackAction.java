/*
 * Toolbar action with the back icon. It resets the browse screen's ad page before finishing that
 * screen, so the reset runs while the activity is still alive.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class GuidelinesBrowseBackAction extends IndexedAction {
    private GuidelinesBrowseActivity browseActivity;
    public GuidelinesBrowseBackAction(GuidelinesBrowseActivity activity) {
        super(R.drawable.icon_back);
        browseActivity = activity;
    }

    @Override
    public void execute2() {
        browseActivity.resetAdsPage();
        browseActivity.finish();
    }
}
