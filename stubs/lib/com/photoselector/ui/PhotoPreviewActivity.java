/*
 * Stand-in for PhotoPreviewActivity of the "photoselector" image-picker library (package
 * com.photoselector), which no registry serves: pages through the pictures it is given, each a
 * local file path or a web address, loaded through Glide. Views are built in code. Written from
 * the app's callers; only what they use.
 */
package com.photoselector.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览。传入 Serializable extra "photos"（List&lt;PhotoModel&gt;），从第一张开始左右滑动浏览，
 * 顶部显示“当前/总数”，点图片关闭。
 */
public class PhotoPreviewActivity extends Activity {

    private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
    private TextView indexTv;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("photos") != null) {
            photos.addAll((List<PhotoModel>) extras.getSerializable("photos"));
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PreviewAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        indexTv = new TextView(this);
        indexTv.setTextColor(Color.WHITE);
        indexTv.setTextSize(16);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        indexTv.setPadding(pad, pad, pad, pad);
        root.addView(indexTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        setContentView(root);
        showIndex(0);
    }

    private void showIndex(int position) {
        indexTv.setText(photos.isEmpty() ? "" : (position + 1) + "/" + photos.size());
    }

    private class PreviewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PhotoPreviewActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            String path = photos.get(position).getOriginalPath();
            if (path != null) {
                // Glide 把以 "/" 开头的字符串当本地文件，其余当 URI（如 http 地址）
                Glide.with(PhotoPreviewActivity.this).load(path).into(image);
            }
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
