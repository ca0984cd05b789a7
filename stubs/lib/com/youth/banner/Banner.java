// Stand-in for com.youth.banner.Banner (outside library youth banner 1.4, not served by any
// registry). One ImageView per image, filled by the given loader, shown one at a time; while
// autoplay is on the next one shows every delay; a tap reports the shown page's position.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are stacked in a FrameLayout and change only on the timer; the library's Banner is built
 * on a ViewPager, where pages can also be swiped and loop round.
 */
public class Banner extends FrameLayout {

    /** Banner style with a row of dots, one per image. */
    private static final int STYLE_CIRCLE_INDICATOR = 1;
    /** Indicator gravities. */
    private static final int INDICATOR_LEFT = 5;
    private static final int INDICATOR_CENTER = 6;
    private static final int INDICATOR_RIGHT = 7;

    private int bannerStyle = STYLE_CIRCLE_INDICATOR;
    private int indicatorGravity = INDICATOR_CENTER;
    private ImageLoader imageLoader;
    private List<?> images = new ArrayList<Object>();
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private OnBannerListener listener;

    private final List<ImageView> pages = new ArrayList<ImageView>();
    private LinearLayout indicator;
    private int current;

    private boolean detached;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % pages.size());
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        // The library reads XML attributes here, such as delay time, autoplay and indicator size;
        // this stub ignores attrs, so only the setters change its behavior.
        super(context, attrs);
    }

    public Banner setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    /** Only Transformer.Default exists here: pages swap without animation. */
    public Banner setBannerAnimation(int transformer) {
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages from the images and shows the first; call after the setters. */
    public Banner start() {
        removeCallbacks(turn);
        removeAllViews();
        pages.clear();
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            imageLoader.displayImage(getContext(), images.get(i), page);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pages.add(page);
        }
        indicator = new LinearLayout(getContext());
        // Only the circle style gets dots here, drawn as text characters; the library also has
        // number and title styles, which show no indicator in this stub.
        if (bannerStyle == STYLE_CIRCLE_INDICATOR && pages.size() > 1) {
            for (int i = 0; i < pages.size(); i++) {
                TextView dot = new TextView(getContext());
                dot.setText("●");
                dot.setPadding(6, 0, 6, 10);
                indicator.addView(dot);
            }
        }
        int gravity = indicatorGravity == INDICATOR_LEFT ? Gravity.LEFT
                : indicatorGravity == INDICATOR_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | gravity));
        show(0);
        if (autoPlay && pages.size() > 1) {
            postDelayed(turn, delayTime);
        }
        return this;
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setVisibility(i == position ? VISIBLE : GONE);
        }
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((TextView) indicator.getChildAt(i)).setTextColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // turning again after having been taken off the window
        if (detached && autoPlay && pages.size() > 1) {
            postDelayed(turn, delayTime);
        }
        detached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        detached = true;
        super.onDetachedFromWindow();
    }
}
