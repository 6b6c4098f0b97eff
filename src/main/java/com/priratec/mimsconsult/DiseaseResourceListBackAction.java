/*
 * Back action that finishes the DiseaseResourceListActivity and plays a slide-in-left,
 * slide-out-right transition.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class DiseaseResourceListBackAction extends IndexedAction {

   public DiseaseResourceListBackAction(DiseaseResourceListActivity activity1)
   {
      super(R.drawable.icon_back);
      activity = activity1;
   }

   @Override
public final void execute2()
   {
	   this.activity.finish();
     // Called right after finish, so closing the screen uses these animations instead of the
     // default transition.
     this.activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
   }

   private DiseaseResourceListActivity activity;
}
