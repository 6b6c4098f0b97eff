/*
 * Toggles a bookmark for the portal shown in the disease portal screen. It saves or deletes the
 * portal data through CacheStore and swaps the icon between the enabled and disabled drawables.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

import java.util.HashMap;

public final class DiseasePortalBookmarkAction extends IndexedAction {
  private boolean bookmarked;
  private CacheStore dbHelper;
  private HashMap portalData;

  public DiseasePortalBookmarkAction(DiseasePortalActivity activity) {
    super(R.drawable.icon_bookmark_disable_white);

    this.dbHelper = new CacheStore(activity.getApplicationContext(), 3);
    this.bookmarked = false;
    this.portalData = activity.diseaseResource.portalData;

    // The initial state comes from the store by portal id, but saves and deletes pass the whole
    // portalData map. diseaseResource must be set before construction.
    if (this.dbHelper.hasDiseasePortal(activity.diseaseResource.portalId)) {
      setPosition(R.drawable.icon_bookmark_enable);
      this.bookmarked = true;
    }
  }

  @Override
  public final void execute2() {
    if (this.bookmarked) {
      setPosition(R.drawable.icon_bookmark_disable_white);
      this.dbHelper.deleteDiseasePortal(this.portalData);
      this.bookmarked = false;
    } else {
      setPosition(R.drawable.icon_bookmark_enable);
      this.dbHelper.saveDiseasePortal(this.portalData);
      this.bookmarked = true;
    }
  }
}
