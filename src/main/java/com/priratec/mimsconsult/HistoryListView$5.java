package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.DiseaseResource;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.HashMap;

final class HistoryListView$5 implements android.widget.AdapterView.OnItemClickListener {

	private HistoryListView activity;


	 HistoryListView$5(HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) 
	{
		// Header entries, which carry KEY_HEADER, are ignored.
		HashMap localHashMap = (HashMap)this.activity.diseasePortalList.get(paramInt);
		if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
	    {
			// Stored again through a store with the same argument as the activity's, before the
			// portal screen opens.
			CacheStore localCacheStore = new CacheStore(this.activity.getApplicationContext(), 4);
	        localCacheStore.saveDiseasePortal(localHashMap);
	        Intent localIntent = new Intent(this.activity.getApplicationContext(), DiseasePortalActivity.class);
	        // The screen receives a DiseaseResource built from the map, not the map itself.
	        localIntent.putExtra("disease_resource", new DiseaseResource().fromMap(localHashMap));
	        this.activity.startActivity(localIntent);
	    }

	}
}
