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
		if (!activity.networkChecker.isConnected()) 
		{
			activity.errorDialogHelper.showAlertDialog(activity, activity.getString(R.string.str_network_error), activity.getString(R.string.str_network_error_long_desc), false);
		}
		else
		{
			// Set the loading message and reload the articles
			activity.loadingMessage = activity.getString(R.string.str_loading_recent_articles);
			// The reload restarts from page 1. The page index is reset to 1 before
			// loadArticles runs.
			activity.refreshing = true;
                        MultimediaArticlesActivity.startPage = 1;
			activity.loadArticles();                        
		}
	}
}
