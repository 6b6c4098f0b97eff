/*
 * Toolbar action with the back icon that finishes the event list activity when executed, closing
 * that screen and nothing else.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class CloseEventListAction
  extends IndexedAction
{
  private EventListActivity activity;
  
  public CloseEventListAction(EventListActivity paramEventListActivity)
  {
    super(R.drawable.icon_back);
    this.activity = paramEventListActivity;
  }
  
  @Override
  public final void execute()
  {
    this.activity.finish();
  }
}
