/*
 * Back-button action with the back icon that closes the DisplayWebPageActivity when execute2 runs,
 * returning to the previous screen.
 */
package com.priratec.mimsconsult;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class DisplayWebPageBackAction extends IndexedAction {

   public DisplayWebPageBackAction(DisplayWebPageActivity activity1)
   {
      super(R.drawable.icon_back);
      activity = activity1;
   }

   @Override
public final void execute2()
   {
	  this.activity.finish();
   }

   private DisplayWebPageActivity activity;
}
