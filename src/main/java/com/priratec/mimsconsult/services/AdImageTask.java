/*
 * Downloads one image from a URL on a background thread and shows it in the ImageView passed to
 * the constructor. doInBackground converts the arguments to a String array and passes them to
 * loadBitmap, and onPostExecute sets the returned bitmap on the UI thread. If any exception occurs
 * while opening or decoding the stream, the view receives the bundled offline advertisement
 * drawable instead.
 */
package com.priratec.mimsconsult.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.mimsconsult.mims.com.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class AdImageTask extends AsyncTask<Object, Void, Object> {
	
	private ImageView imageView;
	
	
	public AdImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Only the first argument is read, as the image URL. Because param[0] is read outside the try,
	 * an empty argument array throws rather than falling back to the drawable.
	 */
	private Bitmap loadBitmap(String... param) {
		InputStream bis = null;
    	Bitmap bm = null;
    	String url = param[0];
    	
    	try
		{
    		URL aURL = new URL(url);
			bis = aURL.openStream();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeStream(bis, null, options);
			bis.close();
		}
		catch (Exception ex)
		{
			bm = BitmapFactory.decodeResource(imageView.getResources(), R.drawable.offline_full_ads);
			ex.printStackTrace();
		}
		finally
		{
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bm;
    }
    
	@Override
	protected final Object doInBackground(Object[] param) {
		// Arrays.copyOf with String[].class throws ArrayStoreException if any argument passed to
		// execute is not a String.
		return loadBitmap(java.util.Arrays.copyOf(param, param.length, String[].class));
	}
	
	@Override
    protected final void onPostExecute(Object param) {
		Bitmap bitmap = (Bitmap) param;		
		this.imageView.setImageBitmap(bitmap);
    }

}
