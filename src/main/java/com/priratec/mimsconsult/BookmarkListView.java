/*
 * Shows the bookmarked items of a single kind, chosen by the "type" string extra, in one ListView,
 * and opens a detail screen when a row is tapped. onCreate matches the type against a fixed set of
 * keys, reads the matching bookmarks from a CacheStore, copies them into a list field of its own,
 * and binds that list to a type-specific adapter and click listener. The static refreshList
 * repeats the same read for a given key and refills the existing list in place before notifying
 * the adapter. A BookmarkListDataReceiver is created in onCreate and is registered only between
 * onResume and onPause, for the BOOKMARK_NOTIFY_DATA_CHANGES action. Each click listener reads the
 * tapped item from the activity's list by position, ignores rows that carry a KEY_HEADER value,
 * and for several types saves the item to a store before starting the detail activity.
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
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the bookmarks of the resource type given in the "type" extra as a list.
 */
public class BookmarkListView extends AbstractActivity {

    /**
     * Created in onCreate and sent the resume and pause events from this activity's own lifecycle
     * methods; nothing in this class starts a child activity through it.
     */
    private LocalActivityManager localActivityManager;
    /**
     * refreshList reads bookmarks through this store only while it is non-null.
     */
    CacheStore dataManager;
    /**
     * Read once in onCreate from the "type" extra. Only the list and adapter fields for this one
     * type are ever created, so every other list and adapter pair stays null for the activity's
     * lifetime.
     */
    private String listType;
    /**
     * Built in onCreate but registered only in onResume and unregistered in onPause, so it
     * receives nothing while the activity is paused.
     */
    private BookmarkListDataReceiver dataChangeReceiver;

    /**
     * The adapter and list fields come in pairs, one pair per bookmark type. Each adapter is built
     * over its list object, the click listeners read that same object by row position, and
     * refreshList clears and refills it rather than assigning a new list.
     */
    SearchResultAdapter drugsAdapter;
    ArrayList drugsList;

    CalculatorListAdapter calcsAdapter;
    ArrayList calcsList;

    NewsKeyedList newsAdapter;
    ArrayList newsList;

    GuidelinesListAdapter guidelinesAdapter;
    ArrayList guidelinesList;

    DiseasePortalAdapter diseasePortalAdapter;
    ArrayList diseasePortalList;

    IndustryHighlightNewsAdapter industryHighlightAdapter;
    ArrayList industryHighlightList;

    ConferenceReportNewsAdapter conferenceReportAdapter;
    ArrayList conferenceReportList;

    DiseaseFocusNewsAdapter diseaseFocusAdapter;
    ArrayList diseaseFocusList;

    EventListAdapter medicalEventAdapter;
    ArrayList medicalEventList;

    /**
     * Reloads the bookmarks of the given type into the list that is shown.
     */
    static void refreshList(BookmarkListView activity, String type) {
        // Does nothing unless the store exists and a type is given. A key only matches its branch
        // when that type's adapter exists, so a key for a type other than the one the activity was
        // opened with leaves every list untouched. For example, calling this with "KEY_CALCS" on
        // an activity opened with "KEY_DRUGS" finds calcsAdapter null, no later key matches, and
        // nothing is read.
        if (activity.dataManager != null && type != null) {
            if (type.equals("KEY_DRUGS") && activity.drugsAdapter != null) {
                ArrayList list = activity.dataManager.getDrugs();
                // The list is refilled in place with clear and addAll, so the adapter and the
                // click listeners keep working on the same object. The fresh store contents fully
                // replace the old rows, and the adapter is notified only after the list is
                // complete.
                if (activity.drugsList != null) {
                    activity.drugsList.clear();
                    activity.drugsList.addAll(list);
                    activity.drugsAdapter.notifyDataSetChanged();
                }
            } else if (type.equals("KEY_CALCS") && activity.calcsAdapter != null) {
                ArrayList list = activity.dataManager.getCalcs();
                if (activity.calcsList != null) {
                    activity.calcsList.clear();
                    activity.calcsList.addAll(list);
                    activity.calcsAdapter.notifyDataSetChanged();
                }
            } else if (type.equals("KEY_NEWS") && activity.newsAdapter != null) {
                // News and industry highlights share one store getter and differ only in the
                // ResourceType passed, so each of these two branches must pass the same type that
                // onCreate used for the same key.
                ArrayList list = activity.dataManager.getNewsItems(ResourceType.NEWS_CME);
                if (activity.newsList != null) {
                    activity.newsList.clear();
                    activity.newsList.addAll(list);
                    activity.newsAdapter.notifyDataSetChanged();
                }
            } else if (type.equals("KEY_VIDEOS")) {
                // nothing to refresh for videos
            } else if (type.equals("KEY_GUIDELINES") && activity.guidelinesAdapter != null) {
                ArrayList list = activity.dataManager.getGuidelines();
                if (activity.guidelinesList != null) {
                    activity.guidelinesList.clear();
                    activity.guidelinesList.addAll(list);
                    activity.guidelinesAdapter.notifyDataSetChanged();
                }
            } else if (type.equals("KEY_DISEASE_PORTAL") && activity.diseasePortalAdapter != null) {
                ArrayList list = activity.dataManager.getDiseasePortals();
                if (activity.diseasePortalList != null) {
                    activity.diseasePortalList.clear();
                    activity.diseasePortalList.addAll(list);
                    activity.diseasePortalAdapter.notifyDataSetChanged();
                }
            } else if (type.equals("KEY_INDUSTRY_HIGHLIGHT") && activity.industryHighlightAdapter != null) {
                ArrayList list = activity.dataManager.getNewsItems(ResourceType.INDUSTRY_HIGHLIGHT);
                if (activity.industryHighlightList != null) {
                    activity.industryHighlightList.clear();
                    activity.industryHighlightList.addAll(list);
                    activity.industryHighlightAdapter.notifyDataSetChanged();
                }
            } else if (type.equals("KEY_CONFERENCE_REPORT") && activity.conferenceReportAdapter != null) {
                ArrayList list = activity.dataManager.getConferences();
                if (activity.conferenceReportList != null) {
                    activity.conferenceReportList.clear();
                    activity.conferenceReportList.addAll(list);
                    activity.conferenceReportAdapter.notifyDataSetChanged();
                }
            } else if (type.equals("KEY_DISEASE_FOCUS") && activity.diseaseFocusAdapter != null) {
                ArrayList list = activity.dataManager.getMultimediaItems();
                if (activity.diseaseFocusList != null) {
                    activity.diseaseFocusList.clear();
                    activity.diseaseFocusList.addAll(list);
                    activity.diseaseFocusAdapter.notifyDataSetChanged();
                }
            } else if (type.equals("KEY_MEDICAL_EVENT")) {
                ArrayList list = activity.dataManager.getMedicalEvents();
                if (activity.medicalEventList != null) {
                    activity.medicalEventList.clear();
                    activity.medicalEventList.addAll(list);
                    activity.medicalEventAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument is the single-activity mode flag of LocalActivityManager. Its create,
        // resume and pause events are forwarded from this activity so that it follows the same
        // lifecycle.
        localActivityManager = new LocalActivityManager(this, false);
        localActivityManager.dispatchCreate(savedInstanceState);

        // The receiver gets this activity and a byte argument of 0, and is kept in a field so that
        // onResume and onPause register and unregister the same instance.
        dataChangeReceiver = new BookmarkListDataReceiver(this, (byte) 0);
        Intent intent = getIntent();

        // A new store is opened for every creation of the activity, and the same instance then
        // serves every later refreshList call.
        dataManager = new CacheStore(getApplicationContext(), 3);
        listType = intent.getStringExtra("type");
        // A null type, or one that matches no branch below, skips setContentView entirely. The
        // activity then shows no layout, and every list and adapter stays null.
        if (listType != null) {
            if (listType.equals("KEY_DRUGS")) {
                setContentView(R.layout.listview_layout);

                // Each branch follows the same order: set the shared layout, create an empty list,
                // copy the stored bookmarks into it, build the adapter over it, then attach that
                // adapter and the matching click listener to the view with id listView.
                drugsList = new ArrayList();
                ArrayList list = dataManager.getDrugs();
                if (list.size() > 0)
                    drugsList.addAll(list);

                drugsAdapter = new SearchResultAdapter(this, drugsList, null);
                ListView listView = (ListView) findViewById(R.id.listView);
                listView.setAdapter(drugsAdapter);
                listView.setOnItemClickListener(new DrugClickListener(this));
            }
            else if (listType.equals("KEY_CALCS")) {
                setContentView(R.layout.listview_layout);

                calcsList = new ArrayList();
                ArrayList list = dataManager.getCalcs();
                if (list.size() > 0)
                    calcsList.addAll(list);

                calcsAdapter = new CalculatorListAdapter(this, calcsList);
                ListView listView = (ListView) findViewById(R.id.listView);
                listView.setAdapter(calcsAdapter);
                listView.setOnItemClickListener(new CalculatorClickListener(this));
            }
            else if (listType.equals("KEY_NEWS")) {
                setContentView(R.layout.listview_layout);
                newsList = new ArrayList();
                // News bookmarks are read with ResourceType.NEWS_CME. NewsClickListener later
                // saves the tapped item under the same type.
                ArrayList list = dataManager.getNewsItems(ResourceType.NEWS_CME);
                if (list.size() > 0)
                    newsList.addAll(list);
                ListView listView = (ListView) findViewById(R.id.listView);
                newsAdapter = new NewsKeyedList(this, newsList);
                listView.setAdapter(newsAdapter);
                listView.setOnItemClickListener(new NewsClickListener(this));
            }
            else if (listType.equals("KEY_GUIDELINES")) {
                setContentView(R.layout.listview_layout);

                guidelinesList = new ArrayList();
                ArrayList list = dataManager.getGuidelines();
                if (list.size() > 0)
                    guidelinesList.addAll(list);

                guidelinesAdapter = new GuidelinesListAdapter(this, guidelinesList);
                ListView listView = (ListView) findViewById(R.id.listView);
                listView.setAdapter(guidelinesAdapter);
                listView.setOnItemClickListener(new GuidelineClickListener(this));
            }
            else if (listType.equals("KEY_DISEASE_PORTAL")) {
                setContentView(R.layout.listview_layout);

                // Disease portal rows stay maps here. Only the click listener turns a row into a
                // DiseaseResource.
                diseasePortalList = new ArrayList();
                ArrayList list = dataManager.getDiseasePortals();
                if (list.size() > 0)
                    diseasePortalList.addAll(list);

                diseasePortalAdapter = new DiseasePortalAdapter(this, diseasePortalList);
                ListView listView = (ListView) findViewById(R.id.listView);
                listView.setAdapter(diseasePortalAdapter);
                listView.setOnItemClickListener(new DiseasePortalClickListener(this));
            }
            else if (listType.equals("KEY_INDUSTRY_HIGHLIGHT")) {
                setContentView(R.layout.listview_layout);
                industryHighlightList = new ArrayList();
                // Industry highlights use the same getNewsItems call as news, but with
                // ResourceType.INDUSTRY_HIGHLIGHT.
                ArrayList list = dataManager.getNewsItems(ResourceType.INDUSTRY_HIGHLIGHT);
                if (list.size() > 0)
                    industryHighlightList.addAll(list);
                ListView listView = (ListView) findViewById(R.id.listView);
                industryHighlightAdapter = new IndustryHighlightNewsAdapter(this, industryHighlightList);
                listView.setAdapter(industryHighlightAdapter);
                listView.setOnItemClickListener(new IndustryHighlightClickListener(this));
            }
            else if (listType.equals("KEY_CONFERENCE_REPORT")) {
                setContentView(R.layout.listview_layout);
                conferenceReportList = new ArrayList();
                ArrayList list = dataManager.getConferences();
                if (list.size() > 0)
                    conferenceReportList.addAll(list);
                ListView listView = (ListView) findViewById(R.id.listView);
                conferenceReportAdapter = new ConferenceReportNewsAdapter(this, conferenceReportList);
                listView.setAdapter(conferenceReportAdapter);
                listView.setOnItemClickListener(new ConferenceReportClickListener(this));
            }
            else if (listType.equals("KEY_DISEASE_FOCUS")) {
                setContentView(R.layout.listview_layout);
                diseaseFocusList = new ArrayList();
                // The disease focus list is filled from getMultimediaItems, and its click listener
                // stages items under ResourceType.MULTIMEDIA.
                ArrayList list = dataManager.getMultimediaItems();
                if (list.size() > 0)
                    diseaseFocusList.addAll(list);
                ListView listView = (ListView) findViewById(R.id.listView);
                diseaseFocusAdapter = new DiseaseFocusNewsAdapter(this, diseaseFocusList);
                listView.setAdapter(diseaseFocusAdapter);
                listView.setOnItemClickListener(new DiseaseFocusClickListener(this));
            }
            else if (listType.equals("KEY_MEDICAL_EVENT")) {
                setContentView(R.layout.listview_layout);
                medicalEventList = new ArrayList();
                // The items in this list are cast to MedicalEvent by MedicalEventClickListener,
                // unlike the other types, which are cast to HashMap.
                ArrayList list = dataManager.getMedicalEvents();
                if (list.size() > 0)
                    medicalEventList.addAll(list);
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
        // isFinishing tells the local activity manager whether this pause is part of the activity
        // ending.
        localActivityManager.dispatchPause(isFinishing());
        // This must mirror the registerReceiver call in onResume. Each pause unregisters the
        // instance that the preceding resume registered.
        unregisterReceiver(dataChangeReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
        // Only broadcasts with this exact action reach the receiver, and only while the activity
        // is between onResume and onPause.
        IntentFilter intentFilter = new IntentFilter("com.priratec.mimsconsult.BOOKMARK_NOTIFY_DATA_CHANGES");
        registerReceiver(dataChangeReceiver, intentFilter);
    }

    /**
     * Keeps a reference to the activity so it can read drugsList when a row is tapped, which means
     * it uses whatever that list holds at click time, including changes made by refreshList.
     */
    static final class DrugClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        DrugClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            // The position reported by the ListView is used directly as an index into drugsList.
            HashMap item = (HashMap) activity.drugsList.get(position);
            // Rows whose map has a non-null KEY_HEADER value are ignored, so tapping one neither
            // saves anything nor opens a screen.
            if (item != null && item.get("KEY_HEADER") == null) {
                // The item is saved through a store opened with 4 before the monograph screen
                // opens, and the whole map is then passed under "KEY_DATA".
                new CacheStore(activity.getApplicationContext(), 4).saveDrug(item);
                Intent intent = new Intent(activity.getApplicationContext(), MonographActivity.class);
                intent.putExtra("KEY_DATA", item);
                activity.startActivity(intent);
            }
        }
    }

    static final class CalculatorClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        CalculatorClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            // The calculator item is saved through a store opened with 4 in the same way as drugs,
            // but it is passed to CalculatorActivity under "DATA".
            HashMap item = (HashMap) activity.calcsList.get(position);
            if (item != null && item.get("KEY_HEADER") == null) {
                new CacheStore(activity.getApplicationContext(), 4).saveCalc(item);
                Intent intent = new Intent(activity.getApplicationContext(), CalculatorActivity.class);
                intent.putExtra("DATA", item);
                activity.startActivity(intent);
            }
        }
    }

    static final class NewsClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        NewsClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            HashMap item = (HashMap) activity.newsList.get(position);
            if (item != null && item.get("KEY_HEADER") == null) {
                // HAS_LOADED is stored with a null value in this map, so the item is saved and
                // staged with that key set to null.
                item.put("HAS_LOADED", null);
                // Two saves happen here. The item goes to the store opened with 4 under NEWS_CME,
                // then it is wrapped as a one-element News list in a CacheEntry and saved through
                // a store opened with 23.
                new CacheStore(activity.getApplicationContext(), 4).saveNewsItem(item, ResourceType.NEWS_CME);
                ArrayList list = new ArrayList();
                list.add(new News().getInstance(item));
                CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 23);
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.items = list;
                cacheStore.savePubNewsList(cacheEntry, ResourceType.NEWS_CME);
                Intent intent = new Intent(activity.getApplicationContext(), PubNewsCMEDetailActivity.class);
                // The intent carries only index 0. That is the item's position in the one-element
                // list saved just above, which is written before the detail activity starts.
                intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
                activity.startActivity(intent);
            }
        }
    }

    static final class GuidelineClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        GuidelineClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            HashMap item = (HashMap) activity.guidelinesList.get(position);
            if (item != null && item.get("KEY_HEADER") == null) {
                new CacheStore(activity.getApplicationContext(), 4).saveGuideline(item);
                Intent intent = new Intent(activity.getApplicationContext(), GuidelinesActivity.class);
                // The guideline map is passed under the key that GuidelinesActivity itself
                // declares as dataKey.
                intent.putExtra(GuidelinesActivity.dataKey, item);
                activity.startActivity(intent);
            }
        }
    }

    static final class DiseasePortalClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        DiseasePortalClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            HashMap item = (HashMap) activity.diseasePortalList.get(position);
            if (item != null && item.get("KEY_HEADER") == null) {
                new CacheStore(activity.getApplicationContext(), 4).saveDiseasePortal(item);
                Intent intent = new Intent(activity.getApplicationContext(), DiseasePortalActivity.class);
                // Unlike the other types, the map is converted with DiseaseResource.fromMap, and
                // that object is what gets passed under "disease_resource".
                intent.putExtra("disease_resource", new DiseaseResource().fromMap(item));
                activity.startActivity(intent);
            }
        }
    }

    static final class IndustryHighlightClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        IndustryHighlightClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            HashMap item = (HashMap) activity.industryHighlightList.get(position);
            if (item != null && item.get("KEY_HEADER") == null) {
                // Follows the same steps as NewsClickListener, but saves under INDUSTRY_HIGHLIGHT,
                // stages through a store opened with 40, and opens
                // PubIndustryHighlightDetailActivity.
                item.put("HAS_LOADED", null);
                new CacheStore(activity.getApplicationContext(), 4).saveNewsItem(item, ResourceType.INDUSTRY_HIGHLIGHT);
                ArrayList list = new ArrayList();
                list.add(new News().getInstance(item));
                CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 40);
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.items = list;
                cacheStore.savePubNewsList(cacheEntry, ResourceType.INDUSTRY_HIGHLIGHT);
                Intent intent = new Intent(activity.getApplicationContext(), PubIndustryHighlightDetailActivity.class);
                intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
                activity.startActivity(intent);
            }
        }
    }

    static final class ConferenceReportClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        ConferenceReportClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            HashMap item = (HashMap) activity.conferenceReportList.get(position);
            // Conference reports skip the store opened with 4. The item is only staged as a
            // one-element list through a store opened with 15 under PUB_CONFERENCE_SUBLIST, and
            // the detail screen again gets index 0.
            if (activity.conferenceReportList != null && item.get("KEY_HEADER") == null) {
                item.put("HAS_LOADED", null);
                ArrayList list = new ArrayList();
                list.add(new News().getInstance(item));
                CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 15);
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.items = list;
                cacheStore.savePubNewsList(cacheEntry, ResourceType.PUB_CONFERENCE_SUBLIST);
                Intent intent = new Intent(activity.getApplicationContext(), PubConferenceDetailActivity.class);
                intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
                activity.startActivity(intent);
            }
        }
    }

    static final class DiseaseFocusClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        DiseaseFocusClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            HashMap item = (HashMap) activity.diseaseFocusList.get(position);
            if (activity.diseaseFocusList != null && item.get("KEY_HEADER") == null) {
                // The key is taken from PubAbstractTopicDetailActivity.HAS_LOADED_KEY instead of a
                // string literal. The item is then staged through a store opened with 38 under
                // MULTIMEDIA, without the save through the store opened with 4.
                item.put(PubAbstractTopicDetailActivity.HAS_LOADED_KEY, null);
                ArrayList list = new ArrayList();
                list.add(new News().getInstance(item));
                CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 38);
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.items = list;
                cacheStore.savePubNewsList(cacheEntry, ResourceType.MULTIMEDIA);
                Intent intent = new Intent(activity.getApplicationContext(), MultimediaDetailActivity.class);
                intent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
                activity.startActivity(intent);
            }
        }
    }

    static final class MedicalEventClickListener implements AdapterView.OnItemClickListener {
        private BookmarkListView activity;

        MedicalEventClickListener(BookmarkListView view) {
            activity = view;
        }

        @Override
        public final void onItemClick(AdapterView parent, View view, int position, long id) {
            // Medical event rows are MedicalEvent objects, so the header check reads the event's
            // fields map. The event object itself is passed under "DATA" without being saved to
            // any store.
            MedicalEvent event = (MedicalEvent) activity.medicalEventList.get(position);
            if (activity.medicalEventList != null && event.fields.get("KEY_HEADER") == null) {
                Intent intent = new Intent(activity.getApplicationContext(), EventPageActivity.class);
                intent.putExtra("DATA", event);
                activity.startActivity(intent);
            }
        }
    }
}
