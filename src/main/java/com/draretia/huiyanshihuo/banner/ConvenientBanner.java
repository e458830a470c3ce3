/*
 * Runs a self-turning page carousel. setPages installs the adapter and jumps to the middle copy.
 * setPageIndicator builds one dot per item, and updatePoints repaints the dots on each page
 * selection. startTurning posts adSwitchTask, which reposts itself until stopTurning removes it.
 * The pager, the adapter and the dots all read the shared datas list and canLoop flag through
 * getFirstItem and getRealPosition. setPageIndicator counts datas when it is called, so it must
 * come after setPages; called before, it builds no dots.
 */
package com.draretia.huiyanshihuo.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：each page is made by a Holder from the CBViewHolderCreator. When it loops, the pager
 * holds LOOP_MULTIPLE copies of the pages and starts in the middle, so both directions go on;
 * positions given to holders, dots and the click listener are always the real index in datas.
 */
public class ConvenientBanner<T> extends LinearLayout {
    /**
     * With canLoop, the adapter reports datas.size() * 300 pages. With 4 items that is 1200 pages,
     * and getFirstItem starts at 4 * 150 = 600, so there are about 600 swipes in each direction
     * before an end is reached.
     */
    private static final int LOOP_MULTIPLE = 300;

    private List<T> datas = new ArrayList<T>();
    private CBViewHolderCreator holderCreator;
    private int[] pageIndicatorId;
    private List<ImageView> pointViews = new ArrayList<ImageView>();
    private TouchViewPager viewPager;
    private LinearLayout loPageTurningPoint;
    private BannerAdapter adapter = new BannerAdapter();
    private OnItemClickListener onItemClickListener;
    private boolean canLoop = true;
    /** True once startTurning was called: a touch pauses the turning and its release resumes it. */
    private boolean canTurn;
    /**
     * Cleared by stopTurning; adSwitchTask checks it, so a run that is already queued does nothing
     * after a stop.
     */
    private boolean turning;
    /**
     * The delay of each step, kept so that a touch release can restart turning with the same
     * period.
     */
    private long autoTurningTime;

    private final Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (turning && adapter.getCount() > 0) {
                int next = viewPager.getCurrentItem() + 1;
                // Past the last adapter position the task goes back to getFirstItem(0): the middle
                // copy of item 0, or page 0 when not looping. With 3 items and no loop, position 2
                // goes to 3, which is 3 or more, so it becomes 0. With no pages the task stops
                // reposting until startTurning is called again.
                if (next >= adapter.getCount()) {
                    next = getFirstItem(0);
                }
                viewPager.setCurrentItem(next);
                postDelayed(adSwitchTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        viewPager = new TouchViewPager(context);
        frame.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        loPageTurningPoint = new LinearLayout(context);
        loPageTurningPoint.setOrientation(HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        lp.bottomMargin = dp(8);
        lp.rightMargin = dp(8);
        frame.addView(loPageTurningPoint, lp);
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePoints();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Replaces the pages; setPageIndicator rebuilds the dots.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.datas = datas;
        // Setting the adapter again makes the pager rebuild its pages from the new list, and the
        // jump without animation then puts it on item 0.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(getFirstItem(0), false);
        return this;
    }

    /**
     * One dot per page: ids[0] for the other pages, ids[1] for the page shown.
     */
    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorId) {
        this.pageIndicatorId = pageIndicatorId;
        // Old dots are dropped, so a second call with a different list size does not leave extra
        // ones behind.
        loPageTurningPoint.removeAllViews();
        pointViews.clear();
        for (int i = 0; i < datas.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(dp(4), 0, dp(4), 0);
            pointViews.add(point);
            loPageTurningPoint.addView(point);
        }
        updatePoints();
        return this;
    }

    public ConvenientBanner<T> setPointViewVisible(boolean visible) {
        loPageTurningPoint.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * False stops swiping by hand; a tap still reaches the click listener.
     */
    public void setCanTouch(boolean canTouch) {
        viewPager.canTouch = canTouch;
    }

    /**
     * Switches looping on or off and keeps the page that is shown.
     */
    public void setCanLoop(boolean canLoop) {
        // The real index is read before canLoop changes, because getFirstItem then maps it into
        // the new position range. With 5 items shown at 753 (real 3), switching looping off lands
        // on 3, and switching it back on lands on 5 * 150 + 3 = 753.
        int real = getRealPosition(viewPager.getCurrentItem());
        this.canLoop = canLoop;
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every page for the new count.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(getFirstItem(real), false);
    }

    /**
     * Turns to the next page every autoTurningTime milliseconds.
     */
    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        // Any queued task is removed first, so repeated calls never leave two chains of
        // adSwitchTask running.
        stopTurning();
        // canTurn stays true after stopTurning, so a later touch release restarts turning even
        // after an explicit stop.
        canTurn = true;
        turning = true;
        this.autoTurningTime = autoTurningTime;
        postDelayed(adSwitchTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(adSwitchTask);
    }

    public ConvenientBanner<T> setPageTransformer(ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(true, transformer);
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // This runs before the children see the event, so a press anywhere on the banner pauses
        // turning. ACTION_CANCEL counts as a release, so a gesture taken over by a parent does not
        // leave turning paused.
        if (canTurn) {
            if (action == MotionEvent.ACTION_DOWN) {
                stopTurning();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startTurning(autoTurningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private int getFirstItem(int real) {
        // Maps a real index to a pager position: the start of the middle copy plus real, or real
        // itself when not looping.
        return canLoop ? datas.size() * (LOOP_MULTIPLE / 2) + real : real;
    }

    private int getRealPosition(int position) {
        // Reverses getFirstItem by modulo, for example 602 % 4 = 2. An empty list gives 0 instead
        // of dividing by zero.
        return datas.size() == 0 ? 0 : position % datas.size();
    }

    private void updatePoints() {
        // Does nothing until setPageIndicator has stored the two resource ids.
        if (pageIndicatorId == null) {
            return;
        }
        int real = getRealPosition(viewPager.getCurrentItem());
        for (int i = 0; i < pointViews.size(); i++) {
            // Dot i shows ids[1] only when i is the real index of the current page, and ids[0]
            // otherwise.
            pointViews.get(i).setImageResource(pageIndicatorId[i == real ? 1 : 0]);
        }
    }

    private int dp(int dp) {
        // Rounds dp to pixels: 8 dp at density 2.75 gives 22 + 0.5 = 22.5, which is cast to 22.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return canLoop ? datas.size() * LOOP_MULTIPLE : datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, since instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            // Each pager position builds a fresh holder and view, with no reuse between positions.
            // The click listener captures the real index, so a tap always reports a value from 0
            // to size - 1.
            final int real = getRealPosition(position);
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), real, datas.get(real));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(real);
                    }
                }
            });
            // The view has to be added to the container here; the pager does not add it itself.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which
            // setCanLoop relies on.
            return POSITION_NONE;
        }
    }

    /** A pager whose swiping can be switched off while its pages stay clickable. */
    private static class TouchViewPager extends ViewPager {
        private boolean canTouch = true;

        TouchViewPager(Context context) {
            super(context, null);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Refusing interception and touch handling stops swipes, while the page views still
            // get the events first, so their click listeners fire on a tap.
            return canTouch && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return canTouch && super.onTouchEvent(ev);
        }
    }
}
