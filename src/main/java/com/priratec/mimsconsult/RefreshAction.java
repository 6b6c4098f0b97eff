/*
 * Toolbar refresh action. With no network it shows the network error dialog and changes nothing.
 * Otherwise it sets the activity's load mode, loading message and pending-refresh flag before
 * calling loadNews(1), so those values are in place when loading starts.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class RefreshAction extends IndexedAction {
	private NewsListActivity activity;

	public RefreshAction(NewsListActivity activity) {
		super(R.drawable.icon_refresh);
		this.activity = activity;
	}

	@Override
	public final void execute2() {  
		if(!activity.networkHelper.isConnected()) {
			activity.dialogHelper5.showAlertDialog(activity, 
					activity.getString(R.string.str_network_error), 
					activity.getString(R.string.str_network_error_long_desc), 
					Boolean.valueOf(false));
		} else {
			activity.loadMode = 1;
			activity.loadingMessage = activity.getString(R.string.str_loading_recent_articles);
			activity.refreshPending2 = true;
			activity.loadNews(1);
		}
	}
}
