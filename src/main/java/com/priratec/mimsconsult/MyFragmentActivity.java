/*
 * Base FragmentActivity that plays a slide-in transition on creation and a slide-out transition on
 * pause; subclasses may override the empty state hooks.
 */
package com.priratec.mimsconsult;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.mimsconsult.mims.com.R;

public class MyFragmentActivity extends FragmentActivity
{

	protected void slideInAnimation()
	{
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void slideOutAnimation()
	{
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Hooks for screens that keep state across leaving and coming back.
	 */
	protected void saveState()
	{
	}

	protected void restoreState()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		slideInAnimation();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Called after super.onPause so the slide-out replaces the default exit transition.
		slideOutAnimation();
	}
}
