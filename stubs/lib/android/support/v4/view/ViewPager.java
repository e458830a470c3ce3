// Stand-in replacement of the Android support library's ViewPager, written for this project.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows one page of a PagerAdapter at a time, side by side at the pager's width, and pages
 * horizontally by swipe or by setCurrentItem. The pages next to the current one
 * stay instantiated; the others are destroyed.
 */
public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface PageTransformer {
        /** position: the page's place relative to the shown one, 0 shown, -1 one page left, 1 one page right. */
        void transformPage(View page, float position);
    }

    private static class ItemInfo {
        Object object;
        int position;
    }

    private final List<ItemInfo> items = new ArrayList<ItemInfo>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private PagerAdapter adapter;
    private OnPageChangeListener onPageChangeListener;
    private PageTransformer transformer;
    private boolean reverseDrawingOrder;
    /**
     * curItem is not kept in the view's saved instance state, unlike the support library's
     * ViewPager, so a recreated pager starts again at page 0.
     */
    private int curItem;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean dragging;
    private boolean unableToDrag;
    private float initialX, initialY, lastX;
    private VelocityTracker velocityTracker;
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else {
                scrollTo(curItem * pageWidth(), 0);
                setScrollState(SCROLL_STATE_IDLE);
            }
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        this.adapter = adapter;
        curItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        // This always jumps without animation; the support library's one-argument setCurrentItem
        // scrolls smoothly once the pager has been laid out for the first time.
        setCurrentItem(item, false);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        populate();
        if (smoothScroll && getWidth() > 0) {
            smoothScrollTo(item * pageWidth());
        } else {
            removeCallbacks(settle);
            scroller.abortAnimation();
            scrollTo(item * pageWidth(), 0);
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (changed) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(item);
            }
        }
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.reverseDrawingOrder = reverseDrawingOrder;
        this.transformer = transformer;
        setChildrenDrawingOrderEnabled(transformer != null);
        transformPages();
        invalidate();
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /** Instantiates the pages near the current one and destroys those further away. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // Exactly one page on each side is kept; the support library keeps setOffscreenPageLimit
        // pages on each side, one by default, and this stub has no such setter.
        int start = Math.max(0, curItem - 1);
        int end = Math.min(count - 1, curItem + 1);
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int p = start; p <= end; p++) {
            if (infoForPosition(p) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = p;
                ii.object = adapter.instantiateItem(this, p);
                items.add(ii);
            }
        }
        ItemInfo current = infoForPosition(curItem);
        if (current != null) {
            adapter.setPrimaryItem(this, curItem, current.object);
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    /** Applies the adapter's getItemPosition to each page: POSITION_NONE pages are destroyed and made again. */
    private void dataSetChanged() {
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            // Only POSITION_NONE and pages past the new count are dealt with; a new position
            // returned by getItemPosition is ignored here, whereas the support library moves the
            // page there and moves the current item along with it.
            if (adapter.getItemPosition(ii.object) == PagerAdapter.POSITION_NONE || ii.position >= count) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        adapter.finishUpdate(this);
        curItem = Math.max(0, Math.min(curItem, count - 1));
        populate();
        scrollTo(curItem * pageWidth(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = MeasureSpec.makeMeasureSpec(
                getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidth, childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = infoForChild(child);
            if (child.getVisibility() != GONE && ii != null) {
                int left = getPaddingLeft() + ii.position * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (scroller.isFinished() && !dragging) {
            scrollTo(curItem * width, 0);
        }
        transformPages();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Pages are drawn in the order of their positions (reversed when asked), whatever the order they came in.
        List<View> order = new ArrayList<View>();
        for (int k = 0; k < childCount; k++) {
            order.add(getChildAt(k));
        }
        Collections.sort(order, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return Integer.compare(a.getLeft(), b.getLeft());
            }
        });
        View child = order.get(reverseDrawingOrder ? childCount - 1 - i : i);
        return indexOfChild(child);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = pageWidth();
        if (width <= 0) {
            return;
        }
        int position = l / width;
        int offsetPixels = l - position * width;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
        transformPages();
    }

    private void transformPages() {
        int width = pageWidth();
        if (transformer == null || width <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformPage(child, (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) width);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    private void smoothScrollTo(int x) {
        removeCallbacks(settle);
        int dx = x - getScrollX();
        if (dx == 0) {
            scroller.abortAnimation();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        // The duration ignores the fling velocity; the support library shortens the settle for a
        // fast fling and caps it at 600 ms, as this stub also does.
        int duration = Math.min(600, 100 + 400 * Math.abs(dx) / Math.max(1, pageWidth()));
        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        postOnAnimation(settle);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (adapter == null) {
            return false;
        }
        return direction < 0 ? getScrollX() > 0 : getScrollX() < (adapter.getCount() - 1) * pageWidth();
    }

    /** Whether a child under (x, y) can itself scroll horizontally against dx, as a nested pager can. */
    private boolean childCanScroll(View v, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                int cx = x + v.getScrollX() - child.getLeft();
                int cy = y + v.getScrollY() - child.getTop();
                if (cx >= 0 && cx < child.getWidth() && cy >= 0 && cy < child.getHeight()
                        && child.getVisibility() == VISIBLE
                        && (child.canScrollHorizontally(-dx) || childCanScroll(child, dx, cx, cy))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            dragging = false;
            unableToDrag = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = lastX = ev.getX();
            initialY = ev.getY();
            unableToDrag = false;
            dragging = !scroller.isFinished();
            if (dragging) {
                removeCallbacks(settle);
                scroller.abortAnimation();
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (action == MotionEvent.ACTION_MOVE && !dragging && !unableToDrag) {
            float dx = ev.getX() - initialX;
            float dy = Math.abs(ev.getY() - initialY);
            if (dx != 0 && childCanScroll(this, (int) dx, (int) ev.getX(), (int) ev.getY())) {
                unableToDrag = true;
            } else if (Math.abs(dx) > touchSlop && Math.abs(dx) * 0.5f > dy) {
                startDrag(ev.getX());
            } else if (dy > touchSlop) {
                unableToDrag = true;
            }
        }
        trackVelocity(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(settle);
                scroller.abortAnimation();
                initialX = lastX = ev.getX();
                initialY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - initialX) > touchSlop
                        && Math.abs(ev.getX() - initialX) > Math.abs(ev.getY() - initialY)) {
                    startDrag(ev.getX());
                }
                if (dragging) {
                    int width = pageWidth();
                    float x = getScrollX() + lastX - ev.getX();
                    float min = Math.max(0, curItem - 1) * width;
                    float max = Math.min(adapter.getCount() - 1, curItem + 1) * width;
                    lastX = ev.getX();
                    scrollTo((int) Math.max(min, Math.min(max, x)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    int width = Math.max(1, pageWidth());
                    int page = getScrollX() / width;
                    float offset = (getScrollX() - page * width) / (float) width;
                    int target;
                    if (Math.abs(velocity) > minFlingVelocity && Math.abs(ev.getX() - initialX) > touchSlop) {
                        target = velocity > 0 ? page : page + 1;
                    } else {
                        // The split is always at half a page; the support library rounds at 0.4 or
                        // 0.6 of a page, depending on whether the drag moved past the current item
                        // or back before it.
                        target = offset >= 0.5f ? page + 1 : page;
                    }
                    endDrag();
                    setCurrentItem(target, true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                    setCurrentItem(curItem, true);
                }
                break;
        }
        return true;
    }

    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    private void endDrag() {
        dragging = false;
        unableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }
}
