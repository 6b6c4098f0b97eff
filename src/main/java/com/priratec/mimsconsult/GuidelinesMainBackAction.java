/*
 * Toolbar action with the back icon. Through CacheStore it stores a null guideline ad package in
 * cache slot 20, then finishes the guidelines main screen.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.AdvertisementPackage;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

final class GuidelinesMainBackAction extends IndexedAction {
    private GuidelinesMainLayout activity;
    public GuidelinesMainBackAction(GuidelinesMainLayout activity) {
        super(R.drawable.icon_back);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        CacheStore store = new CacheStore(activity, 20);
        store.saveAdPackageGuideline((AdvertisementPackage) null);
        activity.finish();
    }
}
