/*
 * Toolbar action with the back icon that finishes the event page activity when executed, closing
 * that screen and nothing else.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class CloseEventPageAction
  extends IndexedAction
{
  private EventPageActivity activity;
  
  public CloseEventPageAction(EventPageActivity paramEventPageActivity)
  {
    super(R.drawable.icon_back);
    this.activity = paramEventPageActivity;
  }
  
  @Override
  public final void execute()
  {
    this.activity.finish();
  }
}
