/*
 * Toolbar action with the back icon that finishes the guidelines activity when executed, closing
 * that screen and nothing else.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class CloseGuidelinesAction
  extends IndexedAction
{
  private GuidelinesActivity activity;
  
  public CloseGuidelinesAction(GuidelinesActivity paramGuidelinesActivity)
  {
    super(R.drawable.icon_back);
    this.activity = paramGuidelinesActivity;
  }
  
  @Override
  public final void execute()
  {
    this.activity.finish();
  }
}
