/*
 * Toggles a bookmark for the disease focus at the activity's current position. It saves or deletes
 * that item's standardized map through CacheStore and swaps the icon to match.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.DiseaseFocus;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

import java.util.HashMap;

final class DiseaseFocusBookmarkAction extends IndexedAction {
  private boolean bookmarked;
  private CacheStore dbHelper;
  private HashMap topicData;

  public DiseaseFocusBookmarkAction(DiseaseFocusDetailActivity activity) {
    super(R.drawable.icon_bookmark_disable_white);
    this.dbHelper = new CacheStore(activity.getApplicationContext(), 3);

    this.bookmarked = false;
    
    DiseaseFocus diseaseFocus = (DiseaseFocus) activity.items
        .get(activity.currentPosition);
    this.topicData = diseaseFocus.standardizedMap;

    // The bookmark state is read from the store only here, using the item's id. The entry at
    // currentPosition must exist when the action is built.
    if (this.dbHelper.hasMultimedia((String) this.topicData
        .get("id"))) {
      setPosition(R.drawable.icon_bookmark_enable);
      this.bookmarked = true;
    }
  }

  @Override
  public final void execute2() {
    // Later taps rely on the in-memory flag rather than querying the store again.
    if (this.bookmarked) {
      setPosition(R.drawable.icon_bookmark_disable_white);
      this.dbHelper.deleteMultimedia(this.topicData);
      this.bookmarked = false;
    } else {
      setPosition(R.drawable.icon_bookmark_enable);
      this.dbHelper.saveMultimedia(this.topicData);
      this.bookmarked = true;
    }
  }
}
