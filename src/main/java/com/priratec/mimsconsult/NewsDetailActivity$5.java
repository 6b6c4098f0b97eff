package com.priratec.mimsconsult;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.priratec.mimsconsult.services.PdfDownloadTask;

final class NewsDetailActivity$5 extends WebViewClient {

	private ProgressBar progressBar;
	private NewsDetailActivity activity;

	NewsDetailActivity$5(NewsDetailActivity newsDetailActivity, ProgressBar progressBar2) {
		this.activity = newsDetailActivity;
		this.progressBar = progressBar2;
	}

	@Override
	public void onPageFinished(WebView view, String url){
		// remove loading bar
		this.progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    if(!url.endsWith(".pdf")) {
	    	Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				this.activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no installed app handles this link
			}
	
		} else {
			PdfDownloadTask downloadTask = new PdfDownloadTask(this.activity.getApplicationContext(), url);
			downloadTask.execute(new Void[0]);
		}
	    return true;
	}
}
