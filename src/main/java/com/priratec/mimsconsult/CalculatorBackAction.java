/*
 * An action shown with the back icon. When run through execute2, it finishes the calculator
 * activity it was built with.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class CalculatorBackAction extends IndexedAction {

    private CalculatorActivity activity;

    public CalculatorBackAction(CalculatorActivity activity) {
            super(R.drawable.icon_back);
            this.activity = activity;
    }

    @Override
    public void execute2() {
            activity.finish();
    }

}
