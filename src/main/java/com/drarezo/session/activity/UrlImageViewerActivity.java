/*
 * Builds a ViewPager in code with one full-size ImageView per address on a black background. Each
 * page is created in instantiateItem, loaded with Glide and removed again in destroyItem; a tap on
 * any picture closes the screen.
 */
package com.drarezo.session.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branoro.activity.McBaseActivity;
import com.bumptech.glide.Glide;

/**
 * Shows images by their addresses ("urlList", file:// or http), one page each, opened at
 * "position".
 */
public class UrlImageViewerActivity extends McBaseActivity {
    public static final String EXTRA_URL_LIST = "urlList";
    public static final String EXTRA_POSITION = "position";

    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] urls = getIntent().getStringArrayExtra(EXTRA_URL_LIST);
        // A missing list gives zero pages rather than a null array.
        String[] pages = urls == null ? new String[0] : urls;
        pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // whole check.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                // Glide.with(image) ties the load to the view that shows it.
                Glide.with(image).load(pages[position]).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Opens on the requested page, the first when the extra is absent.
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }
}
