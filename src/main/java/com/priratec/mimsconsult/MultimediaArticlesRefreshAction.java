package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class MultimediaArticlesRefreshAction extends IndexedAction 
{
	private MultimediaArticlesActivity activity;
	
	public MultimediaArticlesRefreshAction(MultimediaArticlesActivity act)
	{        
		super(R.drawable.icon_refresh);
                
		this.activity = act;
	}

        @Override
	public final void execute2() 
	{		
		// When offline, the network error dialog is shown and the list is left as is.
		if (!activity.networkUtils.isOnline()) 
		{
			activity.dialogHelper.showDialog(activity, activity.getString(R.string.str_network_error), activity.getString(R.string.str_network_error_long_desc), false);
		}
		else
		{
			// Set the loading message and reload the articles
			activity.loadingMessage = activity.getString(R.string.str_loading_recent_articles);
			// The reload restarts from page 1. The index is reset through a static setter before
			// loadArticles runs.
			activity.refreshPending = true;
                        MultimediaArticlesActivity.setPageIndex(1);
			activity.loadArticles();                        
		}
	}
}
