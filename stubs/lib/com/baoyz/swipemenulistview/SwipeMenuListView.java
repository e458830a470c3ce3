// Stand-in replacement of the SwipeMenuListView library's SwipeMenuListView, written for this project.
package com.baoyz.swipemenulistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under a horizontal swipe to show a menu drawn behind them, made
 * by the SwipeMenuCreator. Tapping an item calls the OnMenuItemClickListener. The rows stay the
 * adapter's own views, so their focus and text input are left alone; any touch outside an open
 * menu only closes it.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returns false to close the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private SwipeMenu menu;
    private int openPosition = INVALID_POSITION;
    private float offset;
    private ValueAnimator animator;
    private float downX, downY;
    private int touchPosition;
    private int menuIndexDown = -1;
    private boolean swiping;
    private boolean closing;

    /**
     * Only this two-argument constructor exists in this stub, so the view can be inflated from a
     * layout but not built with new SwipeMenuListView(context), which the library also offers.
     */
    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                view.setTranslationX(0);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    private View openRow() {
        return openPosition == INVALID_POSITION ? null : getChildAt(openPosition - getFirstVisiblePosition());
    }

    private int menuWidth() {
        int width = 0;
        for (SwipeMenuItem item : menu.items) {
            width += item.width;
        }
        return width;
    }

    private void setOffset(float offset) {
        this.offset = offset;
        View row = openRow();
        if (row != null) {
            row.setTranslationX(-offset);
        }
        invalidate();
    }

    private void settle(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target).setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        if (target == 0) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    close();
                }
            });
        }
        animator.start();
    }

    private void close() {
        if (animator != null && animator.isRunning()) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
        setOffset(0);
        openPosition = INVALID_POSITION;
        menu = null;
    }

    /** The index of the menu item under (x, y), or -1. */
    private int menuIndexAt(float x, float y) {
        View row = openRow();
        if (row == null || offset <= 0 || y < row.getTop() || y >= row.getBottom() || x >= row.getRight()) {
            return -1;
        }
        float left = row.getRight() - offset;
        for (int i = 0; i < menu.items.size(); i++) {
            if (x >= left && x < left + menu.items.get(i).width) {
                return i;
            }
            left += menu.items.get(i).width;
        }
        return -1;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(getFirstVisiblePosition() + i == openPosition ? -offset : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View row = openRow();
        if (row == null || offset <= 0) {
            return;
        }
        canvas.save();
        canvas.clipRect(row.getRight() - offset, row.getTop(), row.getRight(), row.getBottom());
        int left = (int) (row.getRight() - offset);
        for (SwipeMenuItem item : menu.items) {
            if (item.background != null) {
                item.background.setBounds(left, row.getTop(), left + item.width, row.getBottom());
                item.background.draw(canvas);
            }
            if (item.icon != null) {
                int w = item.icon.getIntrinsicWidth(), h = item.icon.getIntrinsicHeight();
                int l = left + (item.width - w) / 2, t = (row.getTop() + row.getBottom() - h) / 2;
                item.icon.setBounds(l, t, l + w, t + h);
                item.icon.draw(canvas);
            }
            left += item.width;
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                closing = false;
                menuIndexDown = menuIndexAt(x, y);
                if (menuIndexDown >= 0) {
                    return true;
                }
                if (openPosition != INVALID_POSITION) {
                    closing = true;
                    settle(0);
                    return true;
                }
                downX = x;
                downY = y;
                touchPosition = pointToPosition((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (menuIndexDown >= 0 || closing) {
                    return true;
                }
                if (!swiping && touchPosition != INVALID_POSITION && menuCreator != null
                        && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    menu = new SwipeMenu();
                    // The creator runs anew for each swipe that starts and fills a fresh menu,
                    // whereas the library's adapter builds a row's menu once, when that row view
                    // is first made, and reuses it.
                    menuCreator.create(menu);
                    if (menu.items.isEmpty()) {
                        menu = null;
                        touchPosition = INVALID_POSITION;
                        break;
                    }
                    swiping = true;
                    openPosition = touchPosition;
                    downX = x;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (swiping) {
                    setOffset(Math.max(0, Math.min(menuWidth(), downX - x)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (menuIndexDown >= 0) {
                    int index = menuIndexDown;
                    menuIndexDown = -1;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && menuIndexAt(x, y) == index) {
                        SwipeMenu clicked = menu;
                        int position = openPosition;
                        if (onMenuItemClickListener == null
                                || !onMenuItemClickListener.onMenuItemClick(position, clicked, index)) {
                            close();
                        }
                    }
                    return true;
                }
                if (closing) {
                    closing = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    settle(offset > menuWidth() / 2f ? menuWidth() : 0);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
