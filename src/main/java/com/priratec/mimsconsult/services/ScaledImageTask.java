/*
 * Downloads an image from a URL at reduced resolution, shrinks it further to fit display limits
 * and shows it in an ImageView. decodeSampledBitmap reads the stream twice: first for bounds only,
 * then again with a power-of-two sample size from calculateSampleSize. onPostExecute hides the
 * optional progress bar and shows the optional done view. It then sets either the resized bitmap
 * or, when decoding failed, a blank video drawable. The choice of constructor decides which views
 * are updated and whether a fixed final size applies.
 */
package com.priratec.mimsconsult.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.mimsconsult.mims.com.R;

import java.io.InputStream;
import java.net.URL;

public final class ScaledImageTask extends AsyncTask<Object, Void, Object> {
	
	private ImageView imageView;
	private ProgressBar progressBar;
	private ImageView doneView;
    /**
     * A zero value disables the final fixed-size resize; both values must be positive for it to
     * apply.
     */
    private int targetWidth = 0;
    private int targetHeight = 0;
	
	public ScaledImageTask(ImageView imageView, ProgressBar progressBar) {
		this.imageView = imageView;
		this.progressBar = progressBar;
	}

    /**
     * Fixes the final size at 165 by 165 and leaves the progress bar null, so onPostExecute
     * stretches every loaded bitmap to that square and hides no progress view.
     */
    public ScaledImageTask(ImageView imageView, ProgressBar progressBar, int targetWidth, int targetHeight) {
        this.imageView = imageView;
        this.progressBar = null;
        this.targetWidth = 165;
        this.targetHeight = 165;
    }

    public ScaledImageTask(ImageView imageView, ProgressBar progressBar, ImageView done) {
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.doneView = done;
    }

    private static Bitmap decodeSampledBitmap(String... param)
    {
    	InputStream bis = null;
    	String url = param[0];
    	
    	Bitmap bm = null;
		try
		{
			bis = new URL(url).openStream();
			
			int reqWidth = 100;
			int reqHeight = 100;
		
			// first pass reads only the image bounds
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream fills outWidth, outHeight and outMimeType
			// without allocating pixels, so the size is known before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(bis, null, options);
			final int height = options.outHeight;
			final int width = options.outWidth;
			final String imageType = options.outMimeType;
			
			// Scales the request to about 100 pixels high. Example: for 300x450, height / 100 in
			// integer arithmetic gives 4, so reqHeight = round(450 / 4.0) = 113 and reqWidth = 75.
			// Heights of 100 or less keep the original size as the request.
			if (height > 100) {
				double ratio = height / 100;
				reqHeight = (int) Math.round(height / ratio);
				reqWidth = (int) Math.round(width / ratio);
			}
			else
			{
				reqHeight = (int) Math.round(height);
				reqWidth = (int) Math.round(width);
			}
			
			options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

			// The stream cannot be rewound after the bounds pass, so it is closed and the URL is
			// opened again for the pixel decode.
			bis.close();
			options.inJustDecodeBounds = false;
			bis = new URL(url).openStream();
			bm = BitmapFactory.decodeStream(bis, null, options);
			bis.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Any exception returns null, which onPostExecute turns into the blank drawable.
			try { if (bis != null) bis.close(); } catch (Exception e) { }
		}
		
		return bm;
    }
    
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
    	int inSampleSize = 1;
    	final int height = options.outHeight;
		final int width = options.outWidth;
		
		// An image already within the requested size keeps a sample size of 1 and decodes at full
		// resolution.
		if (height > reqHeight || width > reqWidth)
		{
			final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        // Doubles the factor while both halved dimensions still exceed the request. Example:
	        // for 800x800 against 100x100, the halves are 400, so the factor goes 1 to 2 to 4; at
	        // 4 the test is 100 > 100, which fails. The image is then decoded at 200x200.
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
	        {
	            inSampleSize *= 2;
	        }
		}
		
    	return inSampleSize;
    }
	
	@Override
	protected final Object doInBackground(Object[] param) {
		return decodeSampledBitmap(java.util.Arrays.copyOf(param, param.length, String[].class));
	}
	
	@Override
    protected final void onPostExecute(Object param) {
		Bitmap bitmap = (Bitmap) param;
		
		if (this.progressBar != null) {
			this.progressBar.setVisibility(View.GONE);
		}
		if (this.doneView != null) {
			this.doneView.setVisibility(View.VISIBLE);
		}
		if (bitmap != null) {
			int height = bitmap.getHeight();
			int width = bitmap.getWidth();
            Bitmap shrinkedBm;
			double delta;

			// Scales to 200 pixels high, keeping the ratio. Example: for 300x400, delta = 200 /
			// 400 = 0.5, which gives 150x200, so the width check below no longer triggers.
			if (bitmap.getHeight() > 200)
			{
				delta = (double) (height-200) / (double) height;
				shrinkedBm = Bitmap.createScaledBitmap(bitmap, (int)(width - (width * delta)), (int)(height - (height * delta)), false);
				bitmap = shrinkedBm;
			}
			if (bitmap.getWidth() > 300)
			{
				// The new size is computed from width and height read before any resize. Example:
				// for 600x150, the height check is skipped and delta = 300 / 600 = 0.5, which
				// gives 300x75.
				delta = (double) (width-300) / (double) width;
				shrinkedBm = Bitmap.createScaledBitmap(bitmap, (int)(width - (width * delta)), (int)(height - (height * delta)), false);
				bitmap = shrinkedBm;
			}
			
			Bitmap forResize = bitmap;
            if (this.targetHeight > 0 && this.targetWidth > 0)
            {
                // createScaledBitmap stretches the image to exactly targetWidth by targetHeight,
                // so the aspect ratio is not kept.
                Bitmap target = Bitmap.createScaledBitmap(forResize, this.targetWidth, this.targetHeight, false);
                forResize = target;
            }
            bitmap = forResize;

			this.imageView.setImageBitmap(bitmap);
		}
		else
		{
			this.imageView.setImageResource(R.drawable.blank_vid);
		}
    }

}
