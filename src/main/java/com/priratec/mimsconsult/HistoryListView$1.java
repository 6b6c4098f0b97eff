package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class  HistoryListView$1 implements android.widget.AdapterView.OnItemClickListener {
	private HistoryListView activity;
	
	 HistoryListView$1(HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) 
	{
		// The row position indexes drugList directly. Entries carrying KEY_HEADER are section
		// headers and open nothing.
		HashMap localHashMap = (HashMap)this.activity.drugList.get(paramInt);
		if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
	    {
	    	Intent localIntent = new Intent(this.activity.getApplicationContext(), MonographActivity.class);
	        localIntent.putExtra("KEY_DATA", localHashMap);
	        this.activity.startActivity(localIntent);
	    }
		
	}
}
