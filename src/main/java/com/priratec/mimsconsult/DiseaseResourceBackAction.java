/*
 * Back-button action with the back icon that finishes the given DiseaseResourceActivity when
 * execute2 runs, returning to the screen beneath it.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class DiseaseResourceBackAction extends IndexedAction {

   public DiseaseResourceBackAction(DiseaseResourceActivity activity1)
   {
      super(R.drawable.icon_back);
      activity = activity1;
   }

   @Override
public final void execute2()
   {
	   this.activity.finish();
   }

   private DiseaseResourceActivity activity;
}
