package com.priratec.mimsconsult;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;

import java.util.ArrayList;

/**
 * Shows the saved history for the content type named by the "type" intent extra. Only that type's
 * list and adapter are created; the others stay null for the life of the activity.
 */
public class HistoryListView extends AbstractActivity {
	private LocalActivityManager localActivityManager;

	private HistoryListViewReceiver dataChangeReceiver;

	/**
	 * The news, industry-highlight and conference-report click handlers replace this with a store
	 * built with another argument. After such a click, notifyDataChanged reads from that store
	 * instead.
	 */
	CacheStore contentLoader;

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

	private String contentType;

	// Reloads the history list of the given type and refreshes its adapter
	static void notifyDataChanged(HistoryListView activity, String type) {
		// Does nothing when the store or type is null. A type whose adapter was never built in
		// onCreate is skipped, so a broadcast for another type leaves this screen unchanged.
		if (activity.contentLoader != null && type != null) {
			if (type.equals("KEY_DRUGS") && activity.drugAdapter != null) {
				ArrayList temp = activity.contentLoader.getDrugs();
				// Clears and refills the same list object the click listeners index by position,
				// so a tapped row still maps to the entry shown there.
				if (activity.drugList != null) {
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

		// Each create, pause and resume of this activity is forwarded to the manager, keeping its
		// lifecycle in step with the host.
		localActivityManager = new LocalActivityManager(this, false);
		localActivityManager.dispatchCreate(savedInstanceState);
		// Built once here and registered in onResume, unregistered in onPause; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		dataChangeReceiver = new HistoryListViewReceiver(this, (byte) 0);

		Intent intent = getIntent();
		// The disease-portal click handler builds its own store with this same argument.
		contentLoader = new CacheStore(getApplicationContext(), 4);

		contentType = intent.getStringExtra("type");

		// A missing or unrecognised type sets no content view and creates no list, so the screen
		// stays blank.
		if (contentType != null) {
			if (contentType.equals("KEY_DRUGS")) {
				setContentView(R.layout.listview_layout);
				drugList = new ArrayList();
				ArrayList temp = contentLoader.getDrugs();

				// The returned history must not be null, since size() is called on it. An empty
				// history still leaves a non-null empty list.
				if (temp.size() > 0) {
					drugList.addAll(temp);
				}

				drugAdapter = new SearchResultAdapter(this, drugList, null);

				ListView listView = (ListView) findViewById(R.id.listView);
				listView.setAdapter(drugAdapter);

				// The listener reads drugList by row position, so the list order must match the
				// rows displayed.
				listView.setOnItemClickListener(new HistoryListView$1(this));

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

				listView.setOnItemClickListener(new HistoryListView$2(this));

			} else if (contentType.equals("KEY_NEWS")) {
				setContentView(R.layout.listview_layout);
				newsList = new ArrayList();
				ArrayList temp = contentLoader.getNewsItems(ResourceType.NEWS_CME);

				if (temp.size() > 0) {
					newsList.addAll(temp);
				}

				ListView listView = (ListView) findViewById(R.id.listView);
				newsAdapter = new NewsKeyedList(this, newsList);
				listView.setAdapter(newsAdapter);

				listView.setOnItemClickListener(new HistoryListView$3(this));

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

				listView.setOnItemClickListener(new HistoryListView$4(this));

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

				listView.setOnItemClickListener(new HistoryListView$5(this));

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
				listView.setOnItemClickListener(new HistoryListView$6(this));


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
				listView.setOnItemClickListener(new HistoryListView$7(this));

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
				listView.setOnItemClickListener(new HistoryListView$8(this));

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

				listView.setOnItemClickListener(new HistoryListView$9(this));

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Tells the managed activities whether the pause is part of this activity finishing.
		localActivityManager.dispatchPause(isFinishing());
		// Broadcasts sent while the activity is paused are not received.
		unregisterReceiver(dataChangeReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		localActivityManager.dispatchResume();

		// This action string must match the one the change broadcasts are sent with, or no refresh
		// arrives.
		IntentFilter intentFilter = new IntentFilter("com.priratec.mimsconsult.HISTORY_NOTIFY_DATA_CHANGES");
		registerReceiver(dataChangeReceiver, intentFilter);
	}
}
