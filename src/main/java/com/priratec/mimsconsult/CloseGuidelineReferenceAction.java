/*
 * Toolbar action with the back icon that finishes the guideline reference activity when executed,
 * closing only that screen and leaving other state alone.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class CloseGuidelineReferenceAction
  extends IndexedAction
{
  private GuidelineReferenceActivity activity;
  
  public CloseGuidelineReferenceAction(GuidelineReferenceActivity paramGuidelineReferenceActivity)
  {
    super(R.drawable.icon_back);
    this.activity = paramGuidelineReferenceActivity;
  }
  
  @Override
  public final void execute()
  {
    this.activity.finish();
  }
}
