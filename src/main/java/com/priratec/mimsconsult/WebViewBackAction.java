/*
 * Back button action for the web view page; built with the back icon, executing it finishes the
 * web view activity.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

/**
 * The 'back' button on the web view page.
 * 
 */
final class WebViewBackAction extends IndexedAction
{
    private WebViewActivity activity;

    public WebViewBackAction(WebViewActivity activity)
    {
	super(R.drawable.icon_back);
	this.activity = activity;
    }

    @Override
    public final void execute2()
    {
	this.activity.finish();
    }
}
