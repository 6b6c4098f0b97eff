/*
 * Toggles a bookmark for the guideline shown in GuidelinesActivity, keeping the icon, the
 * bookmarked flag and the CacheStore entry in step. The starting state is read from the store by
 * the activity's title. Saves and deletes pass the activity's extras instead.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.IndexedAction;

final class GuidelineBookmarkAction
  extends IndexedAction
{
  private GuidelinesActivity activity;
  private boolean bookmarked = false;
  private CacheStore bookmarks;
  
  public GuidelineBookmarkAction(GuidelinesActivity paramGuidelinesActivity)
  {
    super(R.drawable.icon_bookmark_disable_white);
    this.activity = paramGuidelinesActivity;
    this.bookmarks = new CacheStore(paramGuidelinesActivity.getApplicationContext(), 3);
    if (this.bookmarks.hasGuideline(paramGuidelinesActivity.title))
    {
      setPosition(R.drawable.icon_bookmark_enable);
      this.bookmarked = true;
    }
  }
  
  @Override
  public final void execute()
  {
    if (this.bookmarked)
    {
      setPosition(R.drawable.icon_bookmark_disable_white);
      this.bookmarks.deleteGuideline(this.activity.extras);
      this.bookmarked = false;
    }
    else
    {
      setPosition(R.drawable.icon_bookmark_enable);
      this.bookmarks.saveGuideline(this.activity.extras);
      this.bookmarked = true;
    }
  }
}
