/*
 * Back action for NewsDetailActivity: the superclass gets the back icon, and execute2 calls finish
 * on the stored activity.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class NewsDetailBackAction extends IndexedAction
{
    private NewsDetailActivity activity;

    public NewsDetailBackAction(NewsDetailActivity a)
    {
        super(R.drawable.icon_back);
        this.activity = a;
    }

    @Override
    public void execute2()
    {
        this.activity.finish();
    }
}
