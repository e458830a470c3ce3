// Stand-in replacement of the pulltorefresh library's PullToRefreshLayout, written for this project.
package com.jwenfeng.library.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one scrolling content view. Pulling it down while it is at its top, or up while it is at
 * its bottom, past the threshold calls the listener's refresh() or loadMore(); the content stays
 * moved, with a label in the gap, until finishRefresh() or finishLoadMore().
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private final TextView header;
    private final TextView footer;
    private final int threshold;
    private final int touchSlop;
    private BaseRefreshListener listener;
    private int state = IDLE;
    private float startX, startY;

    /**
     * Only this two-argument constructor exists in this stub, so the layout can be inflated from
     * XML but not built with new PullToRefreshLayout(context), which the library also offers.
     */
    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = label(Gravity.TOP);
        footer = label(Gravity.BOTTOM);
    }

    private TextView label(int gravity) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return label;
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.listener = listener;
    }

    public void finishRefresh() {
        if (state == REFRESHING) {
            settle(0);
        }
    }

    public void finishLoadMore() {
        if (state == LOADING) {
            settle(0);
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (listener == null || content == null || state != IDLE) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = ev.getX();
            startY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - startY;
            if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - startX)) {
                if (dy > 0 && !content.canScrollVertically(-1)) {
                    state = PULL_DOWN;
                } else if (dy < 0 && !content.canScrollVertically(1)) {
                    state = PULL_UP;
                }
                startY = ev.getY();
            }
        }
        return state != IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (listener == null || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                return state == IDLE;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (state == IDLE && Math.abs(dy) > touchSlop) {
                    state = dy > 0 && !content.canScrollVertically(-1) ? PULL_DOWN
                            : dy < 0 && !content.canScrollVertically(1) ? PULL_UP : IDLE;
                    startY = ev.getY();
                    dy = 0;
                }
                if (state == PULL_DOWN || state == PULL_UP) {
                    float pulled = (state == PULL_DOWN ? Math.max(0, dy) : Math.min(0, dy)) / 2;
                    move(pulled);
                    boolean past = Math.abs(pulled) >= threshold;
                    header.setText(past ? "释放立即刷新" : "下拉刷新");
                    footer.setText(past ? "释放立即加载" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN && content.getTranslationY() >= threshold) {
                    state = REFRESHING;
                    header.setText("正在刷新...");
                    settle(threshold);
                    listener.refresh();
                } else if (state == PULL_UP && -content.getTranslationY() >= threshold) {
                    state = LOADING;
                    footer.setText("正在加载...");
                    settle(-threshold);
                    listener.loadMore();
                } else if (state == PULL_DOWN || state == PULL_UP) {
                    settle(0);
                }
                return true;
        }
        return true;
    }

    /** Moves the content by y (down when positive) and shows the label in the gap it leaves. */
    private void move(float y) {
        content().setTranslationY(y);
        header.setVisibility(y > 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY(y - threshold);
        footer.setVisibility(y < 0 ? VISIBLE : INVISIBLE);
        footer.setTranslationY(y + threshold);
    }

    private void settle(final float y) {
        if (y == 0) {
            state = IDLE;
        }
        final float from = content().getTranslationY();
        ValueAnimator animator = ValueAnimator.ofFloat(from, y);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                move((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
