package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;

/**
 * The terms a new user agrees to before the sign-up form: the end-user licence, with Agree (opens
 * RegistrationActivity in place of this screen) and the back action.
 */
public class RegistrationAgreementActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_terms_layout);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(R.string.registration_title);
		actionBar.setHomeAction(new RegistrationAgreementBackAction(this));

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/End-User-License-zh.html");

		findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), RegistrationActivity.class));
				finish();
			}
		});
	}
}
