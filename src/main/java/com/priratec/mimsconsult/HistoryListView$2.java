package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class  HistoryListView$2 implements android.widget.AdapterView.OnItemClickListener{

	private HistoryListView activity;

	
	   HistoryListView$2(HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// The row position indexes calcList directly. Header entries, which carry KEY_HEADER, are
		// ignored; other entries open the calculator with the map as DATA.
		HashMap localHashMap = (HashMap)this.activity.calcList.get(paramInt);
		if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
	    {
	    	Intent localIntent = new Intent(this.activity.getApplicationContext(), CalculatorActivity.class);
	        localIntent.putExtra("DATA", localHashMap);
	        this.activity.startActivity(localIntent);
	    }

	}
}
