/*
 * Back action for MonographInfoChooserActivity: the superclass constructor gets the back icon, and
 * execute2 calls finish on the stored activity, closing it.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class MonographInfoChooserBackAction extends IndexedAction
{
        private MonographInfoChooserActivity activity;

        public MonographInfoChooserBackAction(MonographInfoChooserActivity act)
        {
                super(R.drawable.icon_back);

                this.activity = act;
        }

        @Override
        public void execute2()
        {
                activity.finish();
        }
}
