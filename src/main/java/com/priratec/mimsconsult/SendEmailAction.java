/*
 * Send action for EmailActivity that builds an email intent from the screen's recipient field,
 * subject and body, offers it through a chooser, and then finishes the activity.
 */
package com.priratec.mimsconsult;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.IndexedAction;

final class SendEmailAction
  extends IndexedAction
{
  private EmailActivity activity;
  
  public SendEmailAction(EmailActivity paramEmailActivity)
  {
    super(R.drawable.ic_menu_send);
    this.activity = paramEmailActivity;
    setCount(2);
  }
  
  @Override
  public final void execute()
  {
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("message/rfc822");
    // Recipients are split on semicolons with no trimming, so the text 'A; B' gives the two
    // entries 'A' and ' B' with the space kept.
    localIntent.putExtra("android.intent.extra.EMAIL", ((EditText)this.activity.findViewById(R.id.toValue)).getText().toString().split(";"));
    localIntent.putExtra("android.intent.extra.SUBJECT", this.activity.subject);
    localIntent.putExtra("android.intent.extra.TEXT", this.activity.body);
    try
    {
      this.activity.startActivity(Intent.createChooser(localIntent, "Send mail..."));
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      // If no app can handle the intent, a short toast is shown instead; the activity finishes in
      // both cases.
      Toast.makeText(this.activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
    }
    this.activity.finish();
  }
}
