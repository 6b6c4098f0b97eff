/*
 * Toolbar action with the back icon. Running it just finishes the monograph activity, with no
 * cache or ad state reset first.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class MonographBackAction extends IndexedAction {
    private MonographActivity activity;
    public MonographBackAction(MonographActivity activity) {
        super(R.drawable.icon_back);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        activity.finish();
    }
}
