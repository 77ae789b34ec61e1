/*
 * An image carousel built on a ViewPager it creates itself. The view keeps its own copy of the url
 * list, and an adapter builds one image page per url. A self-rescheduling runnable advances one
 * page every INTERVAL and wraps from the last page to the first. The timer runs only while the
 * view is attached and has more than one url: attach, detach and each setViewUrls restart or
 * cancel it. Clicks report the page index, and the only page-change callback passed on to the
 * outside listener is onPageSelected.
 */
package com.renmelio.common.fastread.doudou.common.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片banner
 */
public class BannerLayout extends FrameLayout {
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long INTERVAL = 3000L;

    public interface OnBannerItemClickListener {
        void onItemClick(int index);
    }

    private ViewPager mPager;
    /**
     * A private copy of the urls, so changes to the caller's list do not reach the adapter.
     */
    private final List<String> mUrls = new ArrayList<>();
    private OnBannerItemClickListener mItemClickListener;
    private ViewPager.OnPageChangeListener mPageListener;
    private boolean mAttached;

    /**
     * Advances to (current + 1) % size with a smooth scroll. With 3 urls, page 2 goes to page 0.
     * The runnable then schedules itself again through startAutoPlay, which stops the chain when
     * the view is detached or has one url or none.
     */
    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            if (mUrls.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mUrls.size(), true);
            }
            startAutoPlay();
        }
    };

    public BannerLayout(Context context) {
        super(context);
        init();
    }

    public BannerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BannerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPager = new ViewPager(getContext());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new BannerAdapter());
        // Only onPageSelected reaches mPageListener; scroll and state callbacks are not passed on.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPageListener != null) {
                    mPageListener.onPageSelected(position);
                }
            }
        });
    }

    public void setViewUrls(List<String> urls) {
        setViewUrls(urls, 0);
    }

    /**
     * pageMarginPx: 左右露出相邻页的宽度
     */
    public void setViewUrls(List<String> urls, int pageMarginPx) {
        mUrls.clear();
        if (urls != null) {
            mUrls.addAll(urls);
        }
        // Padding on both sides leaves room for the neighbouring pages. Clipping is turned off
        // only when a margin is set, so those pages draw into the padding.
        mPager.setPadding(pageMarginPx, 0, pageMarginPx, 0);
        mPager.setClipToPadding(pageMarginPx == 0);
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the new
        // list.
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        // Restarts the timer so the first automatic turn comes a full INTERVAL after the new list
        // is shown.
        startAutoPlay();
    }

    public void setPageListener(ViewPager.OnPageChangeListener listener) {
        mPageListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mItemClickListener = listener;
    }

    public ViewPager getPager() {
        return mPager;
    }

    private void startAutoPlay() {
        // Any pending run is removed first, so repeated calls never stack several timers.
        removeCallbacks(mAutoPlay);
        if (mAttached && mUrls.size() > 1) {
            postDelayed(mAutoPlay, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag is set before startAutoPlay, because that method schedules nothing while
        // detached.
        mAttached = true;
        startAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        // Cancels the pending turn so the runnable does not keep posting while the view is off
        // screen.
        removeCallbacks(mAutoPlay);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marks every page as gone on each data change, so the pager destroys and recreates
            // all of them.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            GlideImageLoader.load(mUrls.get(position), imageView);
            // The listener field is read at click time, so a listener set after the pages were
            // built still receives clicks, with the page position captured here.
            imageView.setOnClickListener(v -> {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
