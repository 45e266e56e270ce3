/*
 * Full-screen pager for browsing images, with an "n/total" indicator; a single tap on any image
 * closes it. The intent supplies the images as resource ids, URLs or file paths, checked in that
 * order, so only the first non-null array is used, and a missing array throws. Each page's
 * ZoomImageView is created once and cached in imageViews, so paging back reuses the view instead
 * of reloading the image. The optional "position" extra picks the start page, and it defaults to
 * 0.
 */
package com.solnerix.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.tools.BitmapTools;
import com.midalor.app.MainApplication;
import com.midalor.task.DownloadTask;
import com.midalor.view.imageview.ZoomImageView;

import java.io.File;

/**
 * 图片浏览的Activity
 */
public class ImageViewActivity extends Activity implements
		View.OnClickListener {

	private BitmapTools bitmapTools;
	private ViewPager viewPager;
	private int[] imageResourceIds;
	private String[] imageUrls;
	private String[] imagePaths;
	private ImageView[] imageViews;
	private TextView imageIndicatorTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_view);
		bitmapTools = new BitmapTools(ImageViewActivity.this);
		imageUrls = getIntent().getStringArrayExtra("imageUrls");
		imageResourceIds = getIntent().getIntArrayExtra("imageResourceIds");
		imagePaths = getIntent().getStringArrayExtra("imagePaths");
		int position = getIntent().getIntExtra("position", 0);
		int size = 0;
		if (imageResourceIds != null) {
			size = imageResourceIds.length;
		} else if (imageUrls != null) {
			size = imageUrls.length;
		} else if (imagePaths != null) {
			size = imagePaths.length;
		} else {
			throw new RuntimeException(
					"one of imageResourceIds and imageUrls must be set");
		}
		// The array length fixes the page count returned by getCount.
		imageViews = new ImageView[size]; // 缓存创建的ImageView
		imageIndicatorTextView = (TextView) findViewById(R.id.imageIndicatorTextView);
		viewPager = (ViewPager) findViewById(R.id.image_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView;
				// A cached view is simply re-attached, keeping whatever image it already holds.
				if (imageViews[position] != null) { // 缓存池中有，取出来用
					container.addView(imageViews[position]);
					imageView = imageViews[position];
				} else { // 缓存池中没有，去创建
					ZoomImageView zoomImageView = new ZoomImageView(
							getApplicationContext());
					imageView = zoomImageView;
					imageViews[position] = imageView; // 缓存此ImageView
					container.addView(imageView);
					zoomImageView.setSingleClickListener(ImageViewActivity.this);
					if (imageResourceIds != null) {
						imageViews[position]
								.setImageResource(imageResourceIds[position]);
					} else if (imageUrls != null) {
						// URL pages also start a download whose result later replaces the image
						// shown by bitmapTools.
						new ImageDownloadTask(position)
								.execute(imageUrls[position]);
						bitmapTools.display(imageViews[position],
								imageUrls[position], R.drawable.default_icon);
					} else if (imagePaths != null) {
						Drawable drawable = Drawable
								.createFromPath(imagePaths[position]);
						imageViews[position].setImageDrawable(drawable);
					}
				}
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Only detaches the view; it stays in imageViews for reuse.
				container.removeView(imageViews[position]);
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				return view == obj;
			}

			@Override
			public int getCount() {
				return imageViews.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The indicator is 1-based; the third of five pages shows "3/5".
				imageIndicatorTextView.setText(String.format("%d/%d",
						position + 1, imageViews.length));
			}
		});
		viewPager.setCurrentItem(position);
		// Set directly because no page-selected event fires when the start page is already the
		// current one, as with position 0.
		imageIndicatorTextView.setText(String.format("%d/%d", position + 1,
				imageViews.length));
	}

	public class ImageDownloadTask extends DownloadTask {
		private int position;

		public ImageDownloadTask(int position) {
			this.position = position;
		}

		@Override
		protected void onPostExecute(String result) {
			// The task's result is a file name inside the app's file cache directory; the image is
			// loaded from there.
			Uri imageUri = Uri.fromFile(new File(MainApplication.getInstance()
					.getFileCacheDir(), result));
			imageViews[position].setImageURI(imageUri);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the zoom views register this listener, so any single tap on an image closes the
		// viewer.
		finish();
	}
}
