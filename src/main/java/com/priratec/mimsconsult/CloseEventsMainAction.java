/*
 * Toolbar action with the back icon that finishes the events main layout when executed, closing
 * that screen and nothing else.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class CloseEventsMainAction
  extends IndexedAction
{
  private EventsMainLayout activity;
  
  public CloseEventsMainAction(EventsMainLayout paramEventsMainLayout)
  {
    super(R.drawable.icon_back);
    this.activity = paramEventsMainLayout;
  }
  
  @Override
  public final void execute()
  {
    this.activity.finish();
  }
}
