/*
 * An action shown with the back icon. Its execute2 finishes the CalculatorsBrowseActivity it was
 * constructed with, returning to the previous screen.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class CalculatorsBrowseBackAction extends IndexedAction {

    private CalculatorsBrowseActivity activity;

    public CalculatorsBrowseBackAction(CalculatorsBrowseActivity activity) {
            super(R.drawable.icon_back);
            this.activity = activity;
    }

    @Override
    public void execute2() {
            activity.finish();
    }

}
