/*
 * Toolbar action that toggles whether the activity's current medical event is bookmarked in a
 * CacheStore. The constructor looks the event up by its key so the icon and flag start in step
 * with the store. Each execute then flips the icon, the flag and the stored entry together.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.IndexedAction;

final class EventBookmarkAction
  extends IndexedAction
{
  private EventPageActivity activity;
  private CacheStore bookmarks;
  private boolean bookmarked;
  
  public EventBookmarkAction(EventPageActivity paramEventPageActivity)
  {
    super(R.drawable.icon_bookmark_disable_white);
    this.activity = paramEventPageActivity;
    this.bookmarks = new CacheStore(paramEventPageActivity.getApplicationContext(), 3);
    this.bookmarked = false;
    if (this.bookmarks.hasMedicalEvent(ContentUtils.buildEventKey(paramEventPageActivity.event)))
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
      // Deletion goes by the event key built from the event, while saving below passes the whole
      // event object.
      this.bookmarks.deleteMedicalEvent(ContentUtils.buildEventKey(this.activity.event));
      this.bookmarked = false;
    }
    else
    {
      setPosition(R.drawable.icon_bookmark_enable);
      this.bookmarks.saveMedicalEvent(this.activity.event);
      this.bookmarked = true;
    }
  }
}
