/*
 * Back-arrow action that finishes its PubAbstractSubListActivity, saving no state and releasing
 * nothing else.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class SubListBackAction extends IndexedAction {

    private PubAbstractSubListActivity activity = null;

    public SubListBackAction(PubAbstractSubListActivity activity) {
        super(R.drawable.icon_back);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        activity.finish();
    }
}
