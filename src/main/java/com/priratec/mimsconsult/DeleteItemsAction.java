/*
 * Deletes the items that DeleteDataReceiver staged on BookmarkLayoutActivity. selectedKey chooses
 * the store: type 3 for BookmarkListView and type 4 for HistoryListView. pendingKey chooses the
 * delete call for the content type, and each map in pendingTabs is deleted in turn. Afterwards it
 * broadcasts a bookmarks-changed or history-changed notice for that key so the lists can reload.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.MedicalEvent;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.IndexedAction;

import java.util.ArrayList;
import java.util.HashMap;

final class DeleteItemsAction extends IndexedAction {

    private BookmarkLayoutActivity activity;

    public DeleteItemsAction(BookmarkLayoutActivity activity) {
        super(R.drawable.icon_trash);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        // All three staged fields must be non-null. If any is missing, tapping does nothing and no
        // notice is sent.
        if (activity.selectedKey != null && activity.pendingKey != null && activity.pendingTabs != null) {
            // selectedKey is compared to the simple class name, so it must equal, for example,
            // BookmarkListView exactly. Any other value skips both branches.
            if (activity.selectedKey.equals(BookmarkListView.class.getSimpleName())) {
                // The bookmark branch opens store type 3. The history branch below opens type 4
                // and makes the same delete calls.
                CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 3);
                if (activity.pendingKey.equals("KEY_DRUGS")) {
                    // Each element is cast to HashMap, so any other element type throws
                    // ClassCastException partway through the deletions.
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteDrug(map);
                    }
                } else if (activity.pendingKey.equals("KEY_CALCS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteCalc(map);
                    }
                } else if (activity.pendingKey.equals("KEY_NEWS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        // News and industry highlights share deleteNewsItem and differ only in the
                        // ResourceType argument.
                        cacheStore.deleteNewsItem(map, ResourceType.NEWS_CME);
                    }
                } else if (activity.pendingKey.equals("KEY_VIDEOS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        // Videos and disease focus items both go through deleteMultimedia.
                        cacheStore.deleteMultimedia(map);
                    }
                } else if (activity.pendingKey.equals("KEY_GUIDELINES")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteGuideline(map);
                    }
                } else if (activity.pendingKey.equals("KEY_DISEASE_PORTAL")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteDiseasePortal(map);
                    }
                } else if (activity.pendingKey.equals("KEY_INDUSTRY_HIGHLIGHT")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteNewsItem(map, ResourceType.INDUSTRY_HIGHLIGHT);
                    }
                } else if (activity.pendingKey.equals("KEY_CONFERENCE_REPORT")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteConference(map);
                    }
                } else if (activity.pendingKey.equals("KEY_DISEASE_FOCUS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteMultimedia(map);
                    }
                } else if (activity.pendingKey.equals("KEY_MEDICAL_EVENT")) {
                    // Medical events are rebuilt from each map and passed through
                    // buildEventKey before deletion, rather than being deleted from the raw
                    // map.
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteMedicalEvent(ContentUtils.buildEventKey(new MedicalEvent().fromMap(map)));
                    }
                }
                // Sent after every branch, even when pendingKey matched no type and nothing was
                // deleted.
                com.github.clans.fab.CacheHelper.notifyBookmarksChanged(activity, activity.pendingKey);
            } else if (activity.selectedKey.equals(HistoryListView.class.getSimpleName())) {
                // Store type 4 is used for history, and the chain below mirrors the bookmark
                // branch case by case.
                CacheStore cacheStore = new CacheStore(activity.getApplicationContext(), 4);
                if (activity.pendingKey.equals("KEY_DRUGS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteDrug(map);
                    }
                } else if (activity.pendingKey.equals("KEY_CALCS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteCalc(map);
                    }
                } else if (activity.pendingKey.equals("KEY_NEWS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteNewsItem(map, ResourceType.NEWS_CME);
                    }
                } else if (activity.pendingKey.equals("KEY_VIDEOS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteMultimedia(map);
                    }
                } else if (activity.pendingKey.equals("KEY_GUIDELINES")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteGuideline(map);
                    }
                } else if (activity.pendingKey.equals("KEY_DISEASE_PORTAL")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteDiseasePortal(map);
                    }
                } else if (activity.pendingKey.equals("KEY_INDUSTRY_HIGHLIGHT")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteNewsItem(map, ResourceType.INDUSTRY_HIGHLIGHT);
                    }
                } else if (activity.pendingKey.equals("KEY_CONFERENCE_REPORT")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteConference(map);
                    }
                } else if (activity.pendingKey.equals("KEY_DISEASE_FOCUS")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        cacheStore.deleteMultimedia(map);
                    }
                } else if (activity.pendingKey.equals("KEY_MEDICAL_EVENT")) {
                    for (HashMap map : (ArrayList<HashMap>) activity.pendingTabs) {
                        // As in the bookmark branch, each entry must be a map that fromMap can
                        // read. DeleteDataReceiver stores the events' value fields here.
                        cacheStore.deleteMedicalEvent(ContentUtils.buildEventKey(new MedicalEvent().fromMap(map)));
                    }
                }
                // Lets history lists know that entries of pendingKey's type were removed.
                com.github.clans.fab.CacheHelper.notifyHistoryChanged(activity, activity.pendingKey);
            }
        }
    }

}
