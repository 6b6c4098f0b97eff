/*
 * Downloads a file from a URL into the root of external storage and then opens it with any
 * installed PDF viewer. onPreExecute takes the file name from the text after the last slash of the
 * URL. downloadFile streams the body into storageDir plus that name, and onPostExecute builds a
 * view intent for the saved file. fileName and storageDir are shared fields, so downloadFile must
 * run after onPreExecute, which AsyncTask guarantees. If no activity handles PDFs or the file is
 * missing, an error toast is shown instead.
 */
package com.priratec.mimsconsult.services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import cn.mimsconsult.mims.com.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public final class PdfDownloadTask extends AsyncTask<Object, Void, Object> {
	private String url = "";
	private String fileName;
	private String storageDir;
	private Context context;

	public PdfDownloadTask(Context context, String fileUrl) {
		this.context = context;
		this.url = fileUrl;
	}
	
	private String downloadFile() {
		// "done" is returned on every path, including caught exceptions. The check that actually
		// decides success is file.isFile() in onPostExecute.
		String result = "done";
		String urldisplay = this.url;
		this.storageDir = Environment.getExternalStorageDirectory().getAbsolutePath().toString();
		
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(urldisplay);

			URLConnection connection = url.openConnection();
			connection.connect();
			int fileLength = connection.getContentLength();

			// download the file
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(storageDir + "/" + fileName);

			// Copies in 4096-byte chunks until read returns -1. Only count bytes are written from
			// each chunk, because the last read may fill only part of the buffer.
			byte data[] = new byte[4096];
			int count;
			
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException after the output file was opened deletes the partial file, so
			// onPostExecute finds no file and shows the error toast.
			if (output != null) {
				new File(storageDir + "/" + fileName).delete();
			}
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
    
	@Override
	protected final Object doInBackground(Object[] param) {
		return this.downloadFile();
	}
	
	@Override
    protected final void onPostExecute(Object param) {
		String result = (String) param;
		
		if (result.equals("done")) {
			File file = new File(storageDir + "/" + fileName);
			
			PackageManager pm = this.context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("application/pdf");
			// Checks for activities that accept the PDF MIME type before launching, because
			// startActivity throws ActivityNotFoundException when nothing matches.
			List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			int callable = list.size();
			
			if (callable > 0 && file.isFile()) {
				Intent viewFile = new Intent();
			    viewFile.setAction(android.content.Intent.ACTION_VIEW);
			    viewFile.setDataAndType(Uri.fromFile(file), "application/pdf");
			    // FLAG_ACTIVITY_NEW_TASK lets the viewer start from a Context that may not be an
			    // Activity.
			    viewFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    this.context.startActivity(viewFile);

			} else {
				Toast.makeText(this.context.getApplicationContext(), R.string.str_err_open_pdf, Toast.LENGTH_LONG).show();
			}
		}

    }
	
	@Override
	protected final void onPreExecute()
    {
		// Example: for a URL ending "/docs/a.pdf", the prefix up to and including the last slash
		// is removed by replace, leaving "a.pdf". A URL with no slash gives index -1, so the
		// prefix is empty and the whole URL is kept.
		int index = this.url.lastIndexOf("/");
		String fileName = this.url.substring(0, index+1);
		fileName = this.url.replace(fileName, "");
		this.fileName = fileName;
    }

}
