/*
 * Back-icon action that, instead of closing the screen, asks EventsByMonthActivity to reload its
 * list with the title and items it currently holds in listTitle and listItems.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class EventsByMonthBackAction
  extends IndexedAction
{
  private EventsByMonthActivity activity;
  
  public EventsByMonthBackAction(EventsByMonthActivity paramEventsByMonthActivity)
  {
    super(R.drawable.icon_back);
    this.activity = paramEventsByMonthActivity;
  }
  
  @Override
  public final void execute()
  {
    this.activity.reloadList(this.activity.listTitle, this.activity.listItems);
  }
}
