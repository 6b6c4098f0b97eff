// Stand-in for the TouchGallery library's file pager adapter: one page per image file, each shown
// whole in an ImageView (decoded at most MAX_SIDE pixels on a side; no pinch zoom).
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are plain ImageViews, each tagged with its file path, where the library builds a
 * touch-zoomable image view for each file.
 */
public class FilePagerAdapter extends PagerAdapter {

	static final int MAX_SIDE = 2048;

	private final Context context;
	private final List<String> imagePaths;

	public FilePagerAdapter(Context context, List<String> imagePaths) {
		this.context = context;
		this.imagePaths = new ArrayList<String>(imagePaths);
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String path = imagePaths.get(position);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(BitmapFactory.decodeFile(path, options));
		image.setTag(path);
		container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
