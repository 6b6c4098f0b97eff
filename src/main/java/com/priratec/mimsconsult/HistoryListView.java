/*
 * Shows a history list for one content type, chosen by the "type" intent extra. onCreate reads
 * that type's items from a CacheStore into the matching list field, wraps the list in its adapter
 * and attaches a click listener, while the other list and adapter fields stay null.
 * notifyDataChanged reloads that same list in place and notifies its adapter, so the adapter and
 * the click listeners keep sharing one list. The data-change receiver is registered in onResume
 * and unregistered in onPause, so it only listens while the activity is in the foreground. Each
 * click listener reads the clicked row from the list field by position and starts a detail
 * activity.
 */
package com.priratec.mimsconsult;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.DiseaseResource;
import com.priratec.mimsconsult.domain.MedicalEvent;
import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryListView extends AbstractActivity {
	/**
	 * Receives this activity's create, pause and resume calls so that any activity it hosts
	 * follows the same lifecycle.
	 */
	private LocalActivityManager localActivityManager;

	/**
	 * Built once in onCreate, so the instance that onResume registers is the same one that onPause
	 * unregisters.
	 */
	private HistoryListViewReceiver dataChangeReceiver;

	/**
	 * notifyDataChanged reads the history through this store.
	 */
	CacheStore contentLoader;

	/**
	 * Each list and adapter pair below is set up only when contentType names it; the rest stay
	 * null, which is why notifyDataChanged tests the adapter or list before touching them.
	 */
	SearchResultAdapter drugAdapter;
	ArrayList drugList;

	CalculatorListAdapter calcAdapter;
	ArrayList calcList;

	NewsKeyedList newsAdapter;
	ArrayList newsList;


	GuidelinesListAdapter guidelinesAdapter;
	ArrayList guidelinesList;
	
	DiseasePortalAdapter diseasePortalAdapter;
	ArrayList diseasePortalList;
	
	IndustryHighlightNewsAdapter industryHighlightAdapter;
	ArrayList industryHighlightList;

	ConferenceReportNewsAdapter conferenceReportAdapter;
	ArrayList conferenceList;

	DiseaseFocusNewsAdapter diseaseFocusAdapter;
	ArrayList diseaseFocusList;

	EventListAdapter medicalEventAdapter;
	ArrayList medicalEventList;

	/**
	 * Holds the "type" extra; a missing or unknown value matches no branch in onCreate, so no
	 * content view is set.
	 */
	private String contentType;

	// Reloads the history list of the given type and refreshes its adapter
	static void notifyDataChanged(HistoryListView activity, String type) {
		// A null loader or type does nothing, and so does a type whose adapter was never built: an
		// activity opened for "KEY_DRUGS" has a null calcAdapter, so a "KEY_CALCS" reload is
		// ignored there.
		if (activity.contentLoader != null && type != null) {
			if (type.equals("KEY_DRUGS") && activity.drugAdapter != null) {
				ArrayList temp = activity.contentLoader.getDrugs();
				if (activity.drugList != null) {
					// The list is cleared and refilled rather than replaced, so it stays the
					// object the adapter was built with and the one the click listeners index.
					activity.drugList.clear();
					activity.drugList.addAll(temp);
					activity.drugAdapter.notifyDataSetChanged();
				}
			} else if (type.equals("KEY_CALCS") && activity.calcAdapter != null) {
				ArrayList temp = activity.contentLoader.getCalcs();
				if (activity.calcList != null) {
					activity.calcList.clear();
					activity.calcList.addAll(temp);
					activity.calcAdapter.notifyDataSetChanged();
				}
			} else if (type.equals("KEY_NEWS") && activity.newsAdapter != null) {
				// The news history and the industry highlight history come from the same getter,
				// told apart only by the ResourceType passed in.
				ArrayList temp = activity.contentLoader.getNewsItems(ResourceType.NEWS_CME);
				if (activity.newsList != null) {
					activity.newsList.clear();
					activity.newsList.addAll(temp);
					activity.newsAdapter.notifyDataSetChanged();
				}
			} else {
				type.equals("KEY_VIDEOS");
				if (type.equals("KEY_GUIDELINES") && activity.guidelinesAdapter != null) {
					ArrayList temp = activity.contentLoader.getGuidelines();
					if (activity.guidelinesList != null) {
						activity.guidelinesList.clear();
						activity.guidelinesList.addAll(temp);
						activity.guidelinesAdapter.notifyDataSetChanged();
					}
				} else if (type.equals("KEY_DISEASE_PORTAL") && activity.diseasePortalAdapter != null) {
					ArrayList temp = activity.contentLoader.getDiseasePortals();
					if (activity.diseasePortalList != null) {
						activity.diseasePortalList.clear();
						activity.diseasePortalList.addAll(temp);
						activity.diseasePortalAdapter.notifyDataSetChanged();
					}
				} else if (type.equals("KEY_INDUSTRY_HIGHLIGHT") && activity.industryHighlightList != null) {
					ArrayList temp = activity.contentLoader.getNewsItems(ResourceType.INDUSTRY_HIGHLIGHT);
					if (activity.industryHighlightList != null) {
						activity.industryHighlightList.clear();
						activity.industryHighlightList.addAll(temp);
						activity.industryHighlightAdapter.notifyDataSetChanged();
					}
				} else if (type.equals("KEY_CONFERENCE_REPORT") && activity.conferenceReportAdapter != null) {
					ArrayList temp = activity.contentLoader.getConferences();
					if (activity.conferenceList != null) {
						activity.conferenceList.clear();
						activity.conferenceList.addAll(temp);
						activity.conferenceReportAdapter.notifyDataSetChanged();
					}
				} else if (type.equals("KEY_DISEASE_FOCUS") && activity.diseaseFocusAdapter != null) {
					// Disease focus history is read as multimedia items, matching the
					// ResourceType.MULTIMEDIA its click listener saves under.
					ArrayList temp = activity.contentLoader.getMultimediaItems();
					if (activity.diseaseFocusList != null) {
						activity.diseaseFocusList.clear();
						activity.diseaseFocusList.addAll(temp);
						activity.diseaseFocusAdapter.notifyDataSetChanged();
					}
				} else if (type.equals("KEY_MEDICAL_EVENT")) {
					ArrayList temp = activity.contentLoader.getMedicalEvents();
					if (activity.medicalEventList != null) {
						activity.medicalEventList.clear();
						activity.medicalEventList.addAll(temp);
						activity.medicalEventAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passing false lets more than one embedded activity run at once; dispatchCreate hands it
		// the saved state so it can restore them.
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);
		dataChangeReceiver = new HistoryListViewReceiver(this, (byte) 0);

		Intent intent = getIntent();
		// Kept in a field because notifyDataChanged reloads through this same store after
		// creation.
		contentLoader = new CacheStore(getApplicationContext(), 4);

		contentType = intent.getStringExtra("type");

		if (contentType != null) {
			if (contentType.equals("KEY_DRUGS")) {
				// Every branch uses listview_layout and its R.id.listView; the layout must be set
				// before findViewById can find the list.
				setContentView(R.layout.listview_layout);
				drugList = new ArrayList();
				ArrayList temp = contentLoader.getDrugs();

				// An empty result leaves drugList empty and the list shows no rows; the getter is
				// expected to return a list rather than null, since size() is called on it.
				if (temp.size() > 0) {
					drugList.addAll(temp);
				}

				// The adapter gets drugList itself, the list that notifyDataChanged later refills.
				drugAdapter = new SearchResultAdapter(this, drugList, null);

				ListView listView = (ListView) findViewById(R.id.listView);
				listView.setAdapter(drugAdapter);

				// The listener holds the activity, not the list, so it always reads the current
				// drugList field.
				listView.setOnItemClickListener(new DrugClickListener(this));

			} else if (contentType.equals("KEY_CALCS")) {
				setContentView(R.layout.listview_layout);
				calcList = new ArrayList();
				ArrayList temp = contentLoader.getCalcs();

				if (temp.size() > 0) {
					calcList.addAll(temp);
				}

				calcAdapter = new CalculatorListAdapter(this, calcList);

				ListView listView = (ListView) findViewById(R.id.listView);
				listView.setAdapter(calcAdapter);

				listView.setOnItemClickListener(new CalculatorClickListener(this));

			} else if (contentType.equals("KEY_NEWS")) {
				setContentView(R.layout.listview_layout);
				newsList = new ArrayList();
				// Uses the same NEWS_CME type that notifyDataChanged uses for "KEY_NEWS", so
				// creation and reload show the same items.
				ArrayList temp = contentLoader.getNewsItems(ResourceType.NEWS_CME);

				if (temp.size() > 0) {
					newsList.addAll(temp);
				}

				ListView listView = (ListView) findViewById(R.id.listView);
				newsAdapter = new NewsKeyedList(this, newsList);
				listView.setAdapter(newsAdapter);

				listView.setOnItemClickListener(new NewsClickListener(this));

			} else if (contentType.equals("KEY_GUIDELINES")) {
				setContentView(R.layout.listview_layout);
				guidelinesList = new ArrayList();
				ArrayList temp = contentLoader.getGuidelines();

				if (temp.size() > 0) {
					guidelinesList.addAll(temp);
				}

				guidelinesAdapter = new GuidelinesListAdapter(this, guidelinesList);

				ListView listView = (ListView) findViewById(R.id.listView);
				listView.setAdapter(guidelinesAdapter);

				listView.setOnItemClickListener(new GuidelineClickListener(this));

			} else if (contentType.equals("KEY_DISEASE_PORTAL")) {
				setContentView(R.layout.listview_layout);
				diseasePortalList = new ArrayList();
				ArrayList temp = contentLoader.getDiseasePortals();

				if (temp.size() > 0) {
					diseasePortalList.addAll(temp);
				}

				diseasePortalAdapter = new DiseasePortalAdapter(this, diseasePortalList);

				ListView listView = (ListView) findViewById(R.id.listView);
				listView.setAdapter(diseasePortalAdapter);

				listView.setOnItemClickListener(new DiseasePortalClickListener(this));

			} else if (contentType.equals("KEY_INDUSTRY_HIGHLIGHT")) {
				setContentView(R.layout.listview_layout);
				industryHighlightList = new ArrayList();
				ArrayList temp = contentLoader.getNewsItems(ResourceType.INDUSTRY_HIGHLIGHT);

				if (temp.size() > 0) {
					industryHighlightList.addAll(temp);
				}

				ListView listView = (ListView) findViewById(R.id.listView);
				industryHighlightAdapter = new IndustryHighlightNewsAdapter(this, industryHighlightList);
				listView.setAdapter(industryHighlightAdapter);
				listView.setOnItemClickListener(new IndustryHighlightClickListener(this));


			}else if (contentType.equals("KEY_CONFERENCE_REPORT")) {
				setContentView(R.layout.listview_layout);
				conferenceList = new ArrayList();
				ArrayList temp = contentLoader.getConferences();

				if (temp.size() > 0) {
					conferenceList.addAll(temp);
				}

				ListView listView = (ListView) findViewById(R.id.listView);
				conferenceReportAdapter = new ConferenceReportNewsAdapter(this, conferenceList);
				listView.setAdapter(conferenceReportAdapter);
				listView.setOnItemClickListener(new ConferenceReportClickListener(this));

			} else if (contentType.equals("KEY_DISEASE_FOCUS")) {
				setContentView(R.layout.listview_layout);
				diseaseFocusList = new ArrayList();
				ArrayList temp = contentLoader.getMultimediaItems();

				if (temp.size() > 0) {
					diseaseFocusList.addAll(temp);
				}

				ListView listView = (ListView) findViewById(R.id.listView);
				diseaseFocusAdapter = new DiseaseFocusNewsAdapter(this, diseaseFocusList);
				listView.setAdapter(diseaseFocusAdapter);
				listView.setOnItemClickListener(new DiseaseFocusClickListener(this));

			} else if (contentType.equals("KEY_MEDICAL_EVENT")) {
				setContentView(R.layout.listview_layout);
				medicalEventList = new ArrayList();
				ArrayList temp = contentLoader.getMedicalEvents();

				if (temp.size() > 0) {
					medicalEventList.addAll(temp);
				}

				ListView listView = (ListView) findViewById(R.id.listView);
				medicalEventAdapter = new EventListAdapter(this, medicalEventList);
				listView.setAdapter(medicalEventAdapter);

				listView.setOnItemClickListener(new MedicalEventClickListener(this));

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		localActivityManager.dispatchPause(isFinishing());
		// Pairs with the registration in onResume, so broadcasts that arrive while paused are not
		// delivered to this activity.
		unregisterReceiver(dataChangeReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		localActivityManager.dispatchResume();

		// Senders must broadcast exactly this action for the receiver to get them.
		IntentFilter intentFilter = new IntentFilter("com.priratec.mimsconsult.HISTORY_NOTIFY_DATA_CHANGES");
		registerReceiver(dataChangeReceiver, intentFilter);
	}

	/**
	 * Opens MonographActivity for the clicked row. The position indexes drugList directly, so it
	 * relies on the adapter showing drugList in the same order; a row whose map has a non-null
	 * KEY_HEADER is not opened.
	 */
	static final class  DrugClickListener implements android.widget.AdapterView.OnItemClickListener {
		private HistoryListView activity;
	
		 DrugClickListener(HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView,
				View paramView, int paramInt, long paramLong) 
		{
			HashMap localHashMap = (HashMap)this.activity.drugList.get(paramInt);
			if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
		    {
		    	Intent localIntent = new Intent(this.activity.getApplicationContext(), MonographActivity.class);
		        // The whole row map goes to the monograph screen under "KEY_DATA".
		        localIntent.putExtra("KEY_DATA", localHashMap);
		        this.activity.startActivity(localIntent);
		    }
		
		}
	}

	/**
	 * Same pattern as the drug listener, but opens CalculatorActivity and passes the row map under
	 * "DATA".
	 */
	static final class  CalculatorClickListener implements android.widget.AdapterView.OnItemClickListener{

		private HistoryListView activity;

	
		   CalculatorClickListener(HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView,
				View paramView, int paramInt, long paramLong) {
			HashMap localHashMap = (HashMap)this.activity.calcList.get(paramInt);
			if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
		    {
		    	Intent localIntent = new Intent(this.activity.getApplicationContext(), CalculatorActivity.class);
		        localIntent.putExtra("DATA", localHashMap);
		        this.activity.startActivity(localIntent);
		    }

		}
	}

	/**
	 * Turns the clicked row into a News, saves it as a one-item list under NEWS_CME, then opens
	 * the detail screen with that same list and index 0, so the detail shows just this item.
	 */
	static final class NewsClickListener implements android.widget.AdapterView.OnItemClickListener {
		private HistoryListView activity;
	
		NewsClickListener(HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView,
				View paramView, int paramInt, long paramLong) 
		{
			HashMap localHashMap = (HashMap)this.activity.newsList.get(paramInt);
			if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
		    {
		        ArrayList localArrayList = new ArrayList();
		        localArrayList.add(new News().getInstance(localHashMap));
		        // A fresh store, separate from the activity's contentLoader.
		        CacheStore localCacheStore = new CacheStore(this.activity.getApplicationContext(), 0x17);
		        CacheEntry2 localCacheEntry2 = new CacheEntry2();
		        localCacheEntry2.items = localArrayList;
		        localCacheStore.savePubNewsList(localCacheEntry2, ResourceType.NEWS_CME);
		        Intent localIntent = new Intent(this.activity.getApplicationContext(), PubNewsCMEDetailActivity.class);
		        localIntent.putExtra(PubAbstractTopicDetailActivity.DATA_KEY, localArrayList);
		        // Index 0 is the only valid position, since the list holds one item.
		        localIntent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
		        this.activity.startActivity(localIntent);
		    }
		
		}
	}

	/**
	 * Opens GuidelinesActivity with the row map under GuidelinesActivity.dataKey; rows with a
	 * KEY_HEADER entry are skipped.
	 */
	static final class GuidelineClickListener implements android.widget.AdapterView.OnItemClickListener{
		private HistoryListView activity;
	
		GuidelineClickListener(HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView,
				View paramView, int paramInt, long paramLong) {
			HashMap localHashMap = (HashMap)this.activity.guidelinesList.get(paramInt);
			if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
		    {
		    	Intent localIntent = new Intent(this.activity.getApplicationContext(), GuidelinesActivity.class);
		        localIntent.putExtra(GuidelinesActivity.dataKey, localHashMap);
		        this.activity.startActivity(localIntent);
		    }

		}
	}

	/**
	 * Saves the clicked map through saveDiseasePortal before opening DiseasePortalActivity, which
	 * receives a DiseaseResource built from the same map under "disease_resource".
	 */
	static final class DiseasePortalClickListener implements android.widget.AdapterView.OnItemClickListener {

		private HistoryListView activity;


		 DiseasePortalClickListener(HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView,
				View paramView, int paramInt, long paramLong) 
		{
			HashMap localHashMap = (HashMap)this.activity.diseasePortalList.get(paramInt);
			if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
		    {
				CacheStore localCacheStore = new CacheStore(this.activity.getApplicationContext(), 4);
		        localCacheStore.saveDiseasePortal(localHashMap);
		        Intent localIntent = new Intent(this.activity.getApplicationContext(), DiseasePortalActivity.class);
		        localIntent.putExtra("disease_resource", new DiseaseResource().fromMap(localHashMap));
		        this.activity.startActivity(localIntent);
		    }

		}
	}

	/**
	 * Saves the row as a one-item News list under INDUSTRY_HIGHLIGHT, then opens the detail
	 * screen. The intent carries only INDEX_KEY 0, unlike the news listener, which also puts the
	 * list under DATA_KEY.
	 */
	static final class IndustryHighlightClickListener implements android.widget.AdapterView.OnItemClickListener {
		private HistoryListView activity;


		 IndustryHighlightClickListener(HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView,
				View paramView, int paramInt, long paramLong) {
			HashMap localHashMap = (HashMap)this.activity.industryHighlightList.get(paramInt);
			 if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
			    {
			      ArrayList localArrayList = new ArrayList();
			      localArrayList.add(new News().getInstance(localHashMap));
			      CacheStore localCacheStore = new CacheStore(this.activity.getApplicationContext(), 0x28);
			      CacheEntry2 localCacheEntry2 = new CacheEntry2();
			      localCacheEntry2.items = localArrayList;
			      localCacheStore.savePubNewsList(localCacheEntry2, ResourceType.INDUSTRY_HIGHLIGHT);
			      Intent localIntent = new Intent(this.activity.getApplicationContext(), PubIndustryHighlightDetailActivity.class);
			      localIntent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
			      this.activity.startActivity(localIntent);
			    }
		}
	}

	/**
	 * Saves the row as a one-item News list under PUB_CONFERENCE_SUBLIST and opens
	 * PubConferenceDetailActivity at index 0.
	 */
	static final class ConferenceReportClickListener implements android.widget.AdapterView.OnItemClickListener{
		private HistoryListView activity;


		 ConferenceReportClickListener (HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView,
				View paramView, int paramInt, long paramLong) 
		{
			HashMap localHashMap2 = (HashMap)this.activity.conferenceList.get(paramInt);
			if ((this.activity.conferenceList != null) && (localHashMap2.get("KEY_HEADER") == null))
		    {
				HashMap localHashMap1 = localHashMap2;
				// localHashMap1 is the same map object as the row in conferenceList, so setting
				// HAS_LOADED to null also changes that row; the key stays present with a null
				// value, and this happens before the News is built from the map.
				localHashMap1.put("HAS_LOADED", null);
				ArrayList localArrayList = new ArrayList();
				localArrayList.add(new News().getInstance(localHashMap1));
				CacheStore localCacheStore = new CacheStore(this.activity.getApplicationContext(), 0xf);
				CacheEntry2 localCacheEntry2 = new CacheEntry2();
				localCacheEntry2.items = localArrayList;
				localCacheStore.savePubNewsList(localCacheEntry2, ResourceType.PUB_CONFERENCE_SUBLIST);
				Intent localIntent = new Intent(this.activity.getApplicationContext(), PubConferenceDetailActivity.class);
				localIntent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
				this.activity.startActivity(localIntent);
		    }

		}
	}

	/**
	 * Same flow as the conference listener, but with HAS_LOADED_KEY, ResourceType.MULTIMEDIA and
	 * MultimediaDetailActivity.
	 */
	static final class  DiseaseFocusClickListener implements android.widget.AdapterView.OnItemClickListener{
		private HistoryListView activity;
	
	
		DiseaseFocusClickListener(HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
		{
		  HashMap localHashMap2 = (HashMap)this.activity.diseaseFocusList.get(paramInt);
		  if ((this.activity.diseaseFocusList != null) && (localHashMap2.get("KEY_HEADER") == null))
		  {
		    // Writes into the row map held by diseaseFocusList, so the list row itself keeps the
		    // null value.
		    localHashMap2.put(PubAbstractTopicDetailActivity.HAS_LOADED_KEY, null);
		    ArrayList localArrayList = new ArrayList();
		    localArrayList.add(new News().getInstance(localHashMap2));
		    // A local store, so the activity's contentLoader is left unchanged.
		    CacheStore localCacheStore = new CacheStore(this.activity.getApplicationContext(), 0x26);
		    CacheEntry2 localCacheEntry2 = new CacheEntry2();
		    localCacheEntry2.items = localArrayList;
		    localCacheStore.savePubNewsList(localCacheEntry2, ResourceType.MULTIMEDIA);
		    Intent localIntent = new Intent(this.activity.getApplicationContext(), MultimediaDetailActivity.class);
		    localIntent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
		    this.activity.startActivity(localIntent);
		  }
		}
	}

	/**
	 * Rows here are MedicalEvent objects rather than maps, so the header check reads the event's
	 * data map and the whole event is passed to EventPageActivity.
	 */
	static final class MedicalEventClickListener implements android.widget.AdapterView.OnItemClickListener {

		private HistoryListView activity;
	
	
		 MedicalEventClickListener(HistoryListView paramActivity)
		  {
		    this.activity = paramActivity;
		  }

		@Override
		public final void onItemClick(AdapterView paramAdapterView,
				View paramView, int paramInt, long paramLong) 
		{
			MedicalEvent localEvent = (MedicalEvent)this.activity.medicalEventList.get(paramInt);
			if (!((this.activity.medicalEventList != null) && (localEvent.data.get("KEY_HEADER") == null)))
			  return;
			Intent localIntent = new Intent(this.activity.getApplicationContext(), EventPageActivity.class);
			// putExtra with an object only compiles for Serializable or Parcelable types, so
			// MedicalEvent must be one of them.
			localIntent.putExtra("DATA", localEvent);
			this.activity.startActivity(localIntent);
		}
	}
}
