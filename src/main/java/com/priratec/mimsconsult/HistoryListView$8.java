package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;

final class  HistoryListView$8 implements android.widget.AdapterView.OnItemClickListener{
	private HistoryListView activity;
	
	
	HistoryListView$8(HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
	{
	  HashMap localHashMap2 = (HashMap)this.activity.diseaseFocusList.get(paramInt);
	  if ((this.activity.diseaseFocusList != null) && (localHashMap2.get("KEY_HEADER") == null))
	  {
	    // Changes the map held in diseaseFocusList itself, so the listed entry also loses its
	    // loaded flag.
	    localHashMap2.put(PubAbstractTopicDetailActivity.HAS_LOADED_KEY, null);
	    ArrayList localArrayList = new ArrayList();
	    localArrayList.add(new News().getInstance(localHashMap2));
	    // A local store, so unlike the news handlers the activity's contentLoader is left
	    // unchanged.
	    CacheStore localCacheStore = new CacheStore(this.activity.getApplicationContext(), 0x26);
	    CacheEntry2 localCacheEntry2 = new CacheEntry2();
	    localCacheEntry2.items = localArrayList;
	    // Saved under MULTIMEDIA. The intent below carries only index 0, so this entry is the only
	    // place the item is written.
	    localCacheStore.savePubNewsList(localCacheEntry2, ResourceType.MULTIMEDIA);
	    Intent localIntent = new Intent(this.activity.getApplicationContext(), MultimediaDetailActivity.class);
	    localIntent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
	    this.activity.startActivity(localIntent);
	  }
	}
}
