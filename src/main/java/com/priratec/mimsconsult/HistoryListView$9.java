package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.MedicalEvent;

final class HistoryListView$9 implements android.widget.AdapterView.OnItemClickListener {

	private HistoryListView activity;
	
	
	 HistoryListView$9(HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) 
	{
		// Entries in this list are MedicalEvent objects rather than maps; the header check reads
		// the event's data map.
		MedicalEvent localEvent = (MedicalEvent)this.activity.medicalEventList.get(paramInt);
		if (!((this.activity.medicalEventList != null) && (localEvent.data.get("KEY_HEADER") == null)))
		  return;
		Intent localIntent = new Intent(this.activity.getApplicationContext(), EventPageActivity.class);
		// The whole event object is passed as the DATA extra.
		localIntent.putExtra("DATA", localEvent);
		this.activity.startActivity(localIntent);
	}
}
