// Stand-in for Banner 1.x: a ViewPager with one ImageView page per image, each filled through the given
// ImageLoader; start() (re)builds the pages, and while auto play is on it turns to the next page every
// delay time ms (a no-op until there are pages).
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.Collections;
import java.util.List;

/**
 * Is the ViewPager itself, where Banner 1.x is a FrameLayout holding one plus indicators and
 * titles; paging goes from the last image straight back to the first instead of looping through
 * extra pages, and a touch does not pause auto play.
 */
public class Banner extends ViewPager {
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private List<?> images = Collections.emptyList();
    private boolean autoPlay = true;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int n = getAdapter() == null ? 0 : getAdapter().getCount();
            if (n > 1) setCurrentItem((getCurrentItem() + 1) % n);
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setImages(List<?> images) {
        this.images = images == null ? Collections.emptyList() : images;
    }

    public void start() {
        final List<?> pages = images;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                container.addView(iv);
                imageLoader.displayImage(getContext(), pages.get(position), iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (autoPlay) startAutoPlay();
    }

    public void startAutoPlay() {
        autoPlay = true;
        removeCallbacks(turn);
        postDelayed(turn, delayTime);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        removeCallbacks(turn);
    }
}
