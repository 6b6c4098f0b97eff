/*
 * Click handler that reads the saved email and password from app preferences and starts a
 * TokenFetchTask with them, passing itself as the task's owner.
 */
package com.priratec.mimsconsult;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.priratec.mimsconsult.utils.AppPreferences;

import java.util.HashMap;

public final class EmailClickListener
implements View.OnClickListener
{
	Context context;
	private AppPreferences preferences;
	String name;

	public EmailClickListener(Context paramContext, String paramString, int paramInt)
	{
		this.context = paramContext;
		new com.handmark.pulltorefresh.library.internal.NetworkChecker(this.context);
		this.preferences = new AppPreferences(this.context);
		this.name = paramString;
	}

	/**
	 * Opens the URL with a VIEW intent; NEW_TASK is added because the stored context need not be
	 * an activity, and starting an activity from a non-activity context requires that flag.
	 */
	static void openUrl(EmailClickListener paramEmailClickListener, String paramString)
	{
		Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		paramEmailClickListener.context.startActivity(localIntent);
	}

	@Override
	public final void onClick(View paramView)
	{
		// A click does nothing if preferences were not created; the task receives the credentials
		// in the order email, then password.
		if (this.preferences != null){
			HashMap localHashMap = this.preferences.getSavedCredentials();
			String str1 = (String)localHashMap.get("email");
			String str2 = (String)localHashMap.get("password");
			localHashMap.get("profession");
			localHashMap.get("specialty");
			new TokenFetchTask(this).execute(new String[] { str1, str2});
		}
	}
}
