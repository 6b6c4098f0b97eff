/*
 * Starts ScannerActivity in QR mode and opens the scanned text with whatever activity handles a
 * VIEW intent for it. Control runs from Start through startScanner to onActivityResult, which
 * passes the scan contents to openUrl. onCreate sets the layout and action bar and prepares a
 * dialog builder with Go, Re-Scan and Cancel buttons.
 */
package com.priratec.mimsconsult;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;

public class QR_ScannerActivity extends AbstractActivity {
	private AlertDialog.Builder dialogBuilder;
	
	final void openUrl(String uri) 
	{
	    Intent browse = new Intent(Intent.ACTION_VIEW , Uri.parse(uri));
	    // The intent is started from the application context, not from an Activity, so Android
	    // requires FLAG_ACTIVITY_NEW_TASK.
	    browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
	        getApplicationContext().startActivity(browse);
	    } catch (ActivityNotFoundException e) {
	        // When no app can open the text, it is only logged and the user sees nothing.
	        Log.w("xZing", "No activity to open: " + uri, e);
	    }
	} 
	
	public void Start(View v)
	{	
		startScanner();
	}
	
	final void startScanner()
	{
		 Intent qrscanIntent = new Intent(getApplicationContext(), ScannerActivity.class);
		 qrscanIntent.putExtra("com.google.zxing.client.android.SCAN.SCAN_MODE", "QR_CODE_MODE");
		 // Request code 0 is the value onActivityResult checks for.
		 startActivityForResult(qrscanIntent, 0);
	}
	
	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent intent) {	    
		    if (requestCode == 0) {
		      if (resultCode == RESULT_OK) {
		        // The raw scan text is passed to openUrl unchanged. The format is only logged.
		        String contents = intent.getStringExtra("SCAN_RESULT");		    
		        String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
		        Log.i("xZing", "contents: " + contents + " format: " + format);
		        // Handle successful scan 
		       openUrl(contents);
		      } else if (resultCode == RESULT_CANCELED) {
		        // Handle cancel
		        Log.i("xZing", "Cancelled");
		      }
		    }
		  }
	  
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrscanner);
		
		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
		
		actionBar.setTitle("QR Scanner");
		actionBar.setHomeAction(new QrScannerBackAction(this));	
		
		// Only the Go listener does anything. The Re-Scan and Cancel listeners are empty, so those
		// buttons just dismiss the dialog.
		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setPositiveButton("Go", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	String url = "";
			    	openUrl(url);			    
			    }
			});
		
		dialogBuilder.setNeutralButton("Re-Scan", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    }
			});
		
		dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    }
			});
	
	}	
}
