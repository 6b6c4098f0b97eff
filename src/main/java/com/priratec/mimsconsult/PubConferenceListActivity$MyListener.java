package com.priratec.mimsconsult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.mimsconsult.mims.com.R;

public class PubConferenceListActivity$MyListener extends BroadcastReceiver
{
	private PubConferenceListActivity activity;
	protected PubConferenceListActivity$MyListener(
			PubConferenceListActivity paramMainActivity)
	{
		this.activity = paramMainActivity;
	}

	@Override
	public void onReceive(Context paramContext, Intent paramIntent)
	{
		// A refresh resets paging to page 1 and flags the next result to replace the list, then
		// reloads the first page.
		if (paramIntent.getAction().equals("com.mimsconsult.specialreport.refresh_list")){
			this.activity.loadingMessage = this.activity.getString(R.string.str_loading_recent_articles);
			this.activity.refreshRequested = true;
			PubConferenceListActivity.page = 1;
			this.activity.loadConferences(1);
		}
	}
}
