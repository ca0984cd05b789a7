// Stand-in for com.jwenfeng.library.pulltorefresh.PullToRefreshLayout (outside library
// jwenfeng pulltorefresh, not served by any registry). Holds one content child; a drag down
// while the child is at its top, or a drag up while it cannot scroll further, calls the
// listener's refresh() or loadMore() once released past the trigger distance.
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends FrameLayout {

    /** Pull distance, in dp, a released drag must exceed. */
    private static final int TRIGGER_DP = 50;

    private BaseRefreshListener refreshListener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private TextView header;
    private TextView footer;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = indicator("正在刷新…", Gravity.TOP);
        footer = indicator("正在加载…", Gravity.BOTTOM);
    }

    private TextView indicator(String text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.parseColor("#EEEEEE"));
        view.setPadding(0, 20, 0, 20);
        view.setVisibility(View.GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setRefreshListener(BaseRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** Starts a refresh as a released pull down would. */
    public void autoRefresh() {
        if (canRefresh && !refreshing && !loadingMore) {
            refreshing = true;
            header.setVisibility(View.VISIBLE);
            refreshListener.refresh();
        }
    }

    public void finishRefresh() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    public void finishLoadMore() {
        loadingMore = false;
        footer.setVisibility(View.GONE);
    }

    private void loadMore() {
        if (canLoadMore && !refreshing && !loadingMore) {
            loadingMore = true;
            footer.setVisibility(View.VISIBLE);
            refreshListener.loadMore();
        }
    }

    private View content() {
        return getChildAt(0);
    }

    private boolean pullsDown(float dy) {
        return dy > 0 && canRefresh && !content().canScrollVertically(-1);
    }

    private boolean pullsUp(float dy) {
        return dy < 0 && canLoadMore && !content().canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore) {
            float dy = ev.getY() - downY;
            return Math.abs(dy) > touchSlop && (pullsDown(dy) || pullsUp(dy));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // the content follows the finger at half speed while pulled
                if (pullsDown(dy) || pullsUp(dy)) {
                    content().setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                content().setTranslationY(0);
                if (dy > triggerDistance && pullsDown(dy)) {
                    autoRefresh();
                } else if (dy < -triggerDistance && pullsUp(dy)) {
                    loadMore();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                content().setTranslationY(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
