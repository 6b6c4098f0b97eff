/*
 * Action-bar item with the back icon; executing it finishes the ConferenceDetailActivity it was
 * built with, closing that screen.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class BackAction extends IndexedAction
{

    public BackAction(ConferenceDetailActivity conferencedetailactivity)
    {
        super(R.drawable.icon_back);
        activity = conferencedetailactivity;
    }

    @Override
    public final void execute2()
    {
        activity.finish();
    }

    private ConferenceDetailActivity activity;
}
