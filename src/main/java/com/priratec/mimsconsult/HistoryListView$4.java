package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class HistoryListView$4 implements android.widget.AdapterView.OnItemClickListener{
	private HistoryListView activity;
	
	HistoryListView$4(HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// The row position indexes guidelinesList directly. Header entries, which carry
		// KEY_HEADER, are ignored.
		HashMap localHashMap = (HashMap)this.activity.guidelinesList.get(paramInt);
		if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
	    {
	    	Intent localIntent = new Intent(this.activity.getApplicationContext(), GuidelinesActivity.class);
	        localIntent.putExtra(GuidelinesActivity.dataKey, localHashMap);
	        this.activity.startActivity(localIntent);
	    }

	}
}
